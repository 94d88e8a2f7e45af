package edu.belrotro.os.shell;

import edu.belrotro.system.NewSystem;
import edu.belrotro.system.SystemThreadGroup;
import edu.belrotro.system.SystemThreadGroupLocal;

import java.io.InputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Properties;
import java.util.PropertyPermission;

/**
 * Provides the command line interface for the operating system. Several shells may run
 * at the same time, each associated with its own system thread group.
 */
public abstract class Shell
   implements Runnable
{
   /**
    * Name of the default shell factory class.
    */
   public static final String DEFAULT_SHELL_FACTORY = ShellFactory.class.getName();

   /**
    * Default prompt.
    */
   public static final String DEFAULT_PROMPT = "$ ";

   /**
    * Default permission for accessing the parent shell.
    */
   public static final Permission GET_PARENT_SHELL_PERMISSION = new RuntimePermission("getParentShell");

   /**
    * Default permission for setting the <code>SecurityManager</code>.
    */
   public static final Permission SET_SECURITY_MANAGER_PERMISSION = new RuntimePermission("setSecurityManager");

   /**
    * Default permission for stealing standard in.
    */
   public static final Permission GET_IN_PERMISSION = new RuntimePermission("getIn");

   /**
    * Default permission for stealing standard out.
    */
   public static final Permission GET_OUT_PERMISSION = new RuntimePermission("getOut");

   /**
    * Default permission for stealing standard error.
    */
   public static final Permission GET_ERR_PERMISSION = new RuntimePermission("getErr");

   /**
    * Map of currently running shells.
    */
   private static final SystemThreadGroupLocal currentShell = new SystemThreadGroupLocal();

   private Shell parent = null;
   private Properties env;
   private SecurityManager security;
   private boolean running;

   /**
    * Constructs a new shell whose parent is the shell of the current thread group. It
    * will inherent all environment variables, privileges, and security.
    */
   public Shell()
   {
      // getShell() may give null when no shell is associated with this thread group yet; the new
      // shell then becomes a root and starts from getInitialEnv().
      this( getShell() );
   }

   /**
    * Constructs a new shell with the specific parent shell. It will inherent all
    * environment variables, privileges, and security.
    *
    * @param parentShell Shell making execution request
    */
   public Shell( Shell parentShell )
   {
      parent = parentShell;

      if( parentShell != null )
      {
         // The parent's table is only the defaults of a new Properties, so lookups fall through to
         // the parent but setProperty here never changes the parent. A later change in the parent
         // stays visible here unless this shell has set that key itself.
         env = new Properties( parentShell.env );
         // The manager is copied once; a later setSecurityManager on the parent does not reach
         // this shell.
         security = parentShell.getSecurityManager();
      }
      else
      {
         // Called from the constructor before subclass fields are assigned, so implementations
         // must not depend on their own instance fields.
         env = new Properties( getInitialEnv() );
      }
   }

   /**
    * Gets the set of initial environment variables.
    */
   protected abstract Properties getInitialEnv();

   /**
    * Gets the shell associated with the current thread group.
    */
   public static final Shell getShell()
   {
      return (Shell)currentShell.get(true);
   }

   /**
    * Handles throwables raised while executing commands.
    */
   public abstract void handleThrowable( Throwable t );

   /**
    * Main shell loop.
    */
   public final void run()
   {
      // Only one shell may be associated with a system thread group. A second shell started in the
      // same group returns here without reading any input.
      if( !setShell( this ) )
      {
         return;
      }

      running = true;

      try
      {
         CommandLine cmd;

         do
         {
            // The line is handled before isExit() is tested, so the line that ends the loop is
            // still executed or reported as unresolved.
            cmd = getCommandLine();

            String[] unresolved = cmd.getUnresolved();

            if( unresolved.length == 0 )
            {
               executeCommandLine( cmd );
            }
            else
            {
               handleUnresolved( unresolved );
            }
         } while( !cmd.isExit() );

      }
      catch( ShellException se )
      {
         // Only a ShellException from reading a line gets here; command failures are handled
         // inside executeCommandLine and do not end the loop.
         exitMessage( "Shell exiting due to unexpected exception:\n" + se.getMessage() );
      }
      finally
      {
         // Runs on every exit path, so the group is freed for another shell even after an
         // unchecked exception.
         running = false;
         unsetShell();
      }
   }

   /**
    * Set the local shell, synchronized so successive calls within the same thread group
    * don't override each other.
    *
    * @param shell Shell to associate with current system thread group
    * @return <code>true</code> if the shell was associated with the current system thread group; <code>false</code> otherwise
    */
   private static synchronized boolean setShell( final Shell shell )
   {
      // The method is static synchronized, which makes this check and the set below one atomic
      // step across all shells.
      if( currentShell.get() != null )
      {
         return false;
      }

      currentShell.set( shell );

      return true;
   }

   /**
    * Removes the current shell from the associations map thereby freeing up the
    * system thread group for some other shell.
    */
   private static void unsetShell()
   {
      // Not synchronized; run calls it only from its own thread, after that thread's setShell
      // succeeded.
      currentShell.set( null );
   }

   /**
    * Execute command line.
    */
   protected void executeCommandLine( final CommandLine cmdLine )
   {
      try
      {
         // executeCommand catches everything, so a failing command does not stop the ones after
         // it. This catch only covers getCommands().
         Command[] cmd = cmdLine.getCommands();

         for( int i = 0; i < cmd.length; i++ )
         {
            executeCommand( cmd[i] );
         }
      }
      catch( Exception e )
      {
         handleThrowable( e );
      }
   }

   /**
    * Handle unresolved command line arguments.
    */
   protected abstract void handleUnresolved( final String[] unresolved );

   /**
    * Gets the input stream for receiving data from the user.
    */
   public InputStream getIn()
   {
      // The check uses this shell's manager, not the JVM's; with none set, the stream is handed
      // out freely.
      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPermission( GET_IN_PERMISSION );
      }

      return getIn0();
   }

   /**
    * Gets the input stream for receiving data from the user.
    */
   protected abstract InputStream getIn0();

   /**
    * Gets the output stream for sending data to the user.
    */
   public PrintStream getOut()
   {
      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPermission( GET_OUT_PERMISSION );
      }

      return getOut0();
   }

   /**
    * Gets the output stream for sending data to the user.
    */
   protected abstract PrintStream getOut0();

   /**
    * Gets the output stream for sending errors to the user.
    */
   public PrintStream getErr()
   {
      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPermission( GET_ERR_PERMISSION );
      }

      return getErr0();
   }

   /**
    * Gets the output stream for sending errors to the user.
    */
   protected abstract PrintStream getErr0();

   /**
    * Executes a single command.
    */
   protected void executeCommand( final Command cmd )
   {
      try
      {
         if( cmd.forceCurrentThread() )
         {
            // The command runs on the shell's own thread and in its thread group, so the shell
            // waits until the command is done.
            cmd.run();
         }
         else
         {
            // Each command gets a fresh system thread group, so a shell the command starts can
            // claim that group in setShell.
            SystemThreadGroup stg = new SystemThreadGroup( cmd.toString() );

            Thread thread = new Thread( stg, cmd,  cmd.toString() );

            thread.start();

            // A forked command keeps running while the shell reads the next line. An interrupted
            // join is passed to handleThrowable below.
            if( !cmd.fork() )
            {
               thread.join();
            }
         }
      }
      catch( Throwable t )
      {
         handleThrowable( t );
      }
   }

   /**
    * Reads a complete command line item.
    */
   protected abstract CommandLine getCommandLine()
      throws ShellException;

   /**
    * Reports the message the shell exits with.
    */
   protected abstract void exitMessage( final String msg );

   /**
    * Returns the prompt used to get user input.
    */
   public String getPrompt()
   {
      return DEFAULT_PROMPT;
   }

   /**
    * Gets the parent shell to this shell.
    */
   public final Shell getParentShell()
   {
      // The permission check happens before the parent reference is handed out.
      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPermission( GET_PARENT_SHELL_PERMISSION );
      }

      return parent;
   }

   /**
    * Returns whether or not this <code>Shell</code> was created by a real user and
    * not by running a script.
    */
   public abstract boolean isUser();

   /**
    * Gets the shell's level indicating how many parents it has.
    */
   public final int getShellLevel()
   {
      // Counts ancestors by recursion. For example, a root gives 0 and a grandchild of the root
      // gives 2.
      if( parent == null )
      {
         return 0;
      }
      else
      {
         return parent.getShellLevel() + 1;
      }
   }

   /**
    * Returns the set of environment variables. Calls <code>getEnv0</code> after checking
    * for <code>PropertiesAccess</code>. 
    *
    * @return environment properties
    */
   public Properties getEnv()
   {
      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         // The same permission that guards the JVM's system properties, checked against this
         // shell's manager.
         sm.checkPropertiesAccess();
      }

      return getEnv0();
   }

   /**
    * Returns the set of environment variables. By default this returns the set of
    * environment variables associated with this <code>Shell</code>.
    *
    * @return environment properties
    */
   protected Properties getEnv0()
   {
      return env;
   }

   /**
    * Sets the environment variables. Calls checks for <code>PropertiesAccess</code>. 
    *
    * @param env environment properties, or <code>null</code> for the initial ones
    */
   public void setEnv( Properties env )
   {
      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPropertiesAccess();
      }

      // Here env is the parameter, not the field. A null value replaces the variables with a fresh
      // layer over the initial ones, so the parent's variables are no longer seen.
      if( env == null )
      {
         env = new Properties( getInitialEnv() );
      }

      setEnv0( env );
   }

   /**
    * Sets the environment variables. By default this sets the set of
    * environment variables associated with this <code>Shell</code>.
    *
    * @param env environment properties
    */
   protected void setEnv0( final Properties env )
   {
      this.env = env;
   }

   /**
    * Gets a shell environment property. Calls <code>getEnv0</code> after checking for
    * <code>PropertiAccess</code>.
    *
    * @param key property to retrieve
    * @throws java.lang.NullPointerException if the key is <code>null</code>
    * @throws java.lang.IllegalArgumentException if the key is an empty string
    */
   public String getEnv( String key )
   {
      // Null and empty keys are rejected even when no security manager is set.
      if( key == null )
      {
         throw new NullPointerException( "key cannot be null" );
      }

      if( key.equals( "" ) )
      {
         throw new IllegalArgumentException( "key cannot be empty" );
      }

      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPropertyAccess( key );
      }

      return getEnv0( key );
   }

   /**
    * Gets a shell environment property. By default this gets a property from the set
    * of properties associated with this <code>Shell</code>.
    *
    * @param key property to retrieve
    */
   protected String getEnv0( final String key )
   {
      // Falls through the defaults chain to the parent's or initial variables; null only when no
      // layer has the key.
      return env.getProperty( key );
   }

   /**
    * Gets a shell environment property if property is set else return the default. Calls <code>getEnv0</code> after checking for
    * <code>PropertiAccess</code>.
    *
    * @param key property to retrieve
    * @param def default property value
    * @throws java.lang.NullPointerException if the key is <code>null</code>
    * @throws java.lang.IllegalArgumentException if the key is an empty string
    */
   public String getEnv( String key, final String def )
   {
      // Same key rules as getEnv(String).
      if( key == null )
      {
         throw new NullPointerException( "key cannot be null" );
      }

      if( key.equals( "" ) )
      {
         throw new IllegalArgumentException( "key cannot be empty" );
      }

      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPropertyAccess( key );
      }

      return getEnv0( key, def );
   }

   /**
    * Gets a shell environment property if property is set else return the default. By default this gets a property from the set
    * of properties associated with this <code>Shell</code>.
    *
    * @param key property to retrieve
    * @param def default property value
    */
   protected String getEnv0( final String key, final String def )
   {
      return env.getProperty( key, def );
   }

   /**
    * Sets a shell environment property. Calls <code>SetEnv0</code> after checking for
    * write permission on the property.
    *
    * @param key property to set
    * @param value new property value
    * @throws java.lang.NullPointerException if the key is <code>null</code>
    * @throws java.lang.IllegalArgumentException if the key is an empty string
    */
   public String setEnv( String key, final String value )
   {
      // Same key rules as getEnv(String); writes need a per-key "write" PropertyPermission.
      if( key == null )
      {
         throw new NullPointerException( "key cannot be null" );
      }

      if( key.equals( "" ) )
      {
         throw new IllegalArgumentException( "key cannot be empty" );
      }

      final SecurityManager sm = getSecurityManager();

      if( sm != null )
      {
         sm.checkPermission( new PropertyPermission( key, "write" ) );
      }

      return setEnv0( key, value );
   }

   /**
    * Sets a shell environment property. By default this sets a property in the set
    * of properties associated with this <code>Shell</code>.
    *
    * @param key property to set
    * @param value new property value
    */
   protected String setEnv0( final String key, final String value )
   {
      // Properties.setProperty returns the previous value from this layer only. For example,
      // overriding a key inherited from the parent returns null.
      return (String)env.setProperty( key, value );
   }

   /**
    * Returns the system's security manager for this <code>Shell</code> or any of its
    * children.
    *
    * @return security manager or <code>null</code>
    * @see setSecurityManager
    */
   public SecurityManager getSecurityManager()
   {
      return security;
   }

   /**
    * Sets the system's security manager for this <code>Shell</code> or any of its
    * children.
    *
    * @param s the new security manager
    * @see getSecurityManager
    */
   public void setSecurityManager(SecurityManager s)
   {
      // Replacing or removing the manager needs permission from the current one. While none is
      // set, any caller may install one.
      final SecurityManager security = getSecurityManager();

      if( security != null )
      {
         security.checkPermission( SET_SECURITY_MANAGER_PERMISSION );
      }

      setSecurityManager0( s );
   }

   /**
    * Makes changes to this shell when the security manager is changed.
    *
    * @param s the new security manager
    */
   protected void setSecurityManager0( final SecurityManager s )
   {
      security = s;
   }

   /**
    * Launches the shell application. Treats the first element of the arguments as the
    * name of a shell factory class. If the name is <code>null</code> then the default
    * shell factory will be used. The rest of the arguments, if any, are passed to the
    * shell factory's <code>createShell( String[] args)</code> method.
    *
    * @param args first element should be the shell factory class name or <code>null</code>
    * @throws java.lang.RuntimeException if there is an exception in the shell factory.
    */
   public static final void main( String[] args )
   {
      // With no arguments, one null entry stands for the default factory, and the factory gets an
      // empty array.
      if( args == null || args.length == 0 )
      {
         args = new String[1];
         args[0] = null;
      }

      String name = args[0];

      if( name == null )
      {
         name = DEFAULT_SHELL_FACTORY;
      }

      // Everything after the factory name is passed on. For example, {"X", "-i", "f"} gives {"-i",
      // "f"}.
      String[] params = new String[args.length-1];

      NewSystem.arraycopy( args, 1, params, 0, params.length );

      try
      {
         runShell( ShellFactory.getFactory( name ).createShell( params ) );
      }
      catch( ShellFactoryException sfe )
      {
         // The checked exception is wrapped, so main declares no throws clause.
         throw new RuntimeException( sfe );
      }
   }

   /**
    * Runs the specified shell in the current system thread group and waits for
    * it to complete. If the shell should only show its help, the help is shown instead.
    *
    * @param shell the shell to run
    * @throws java.lang.RuntimeException if interrupted while waiting for the shell
    */
   public static final void runShell( final Shell shell )
   {
      if( !NewSystem.isSystem() )
      {
         // Only a warning; the shell still starts.
         NewSystem.err.println( "Warning: Shell starting in OldSystem" );
      }

      // A shell that only shows help never runs, so it never claims a thread group.
      if( shell.shouldDoHelp() )
      {
         shell.doHelp();
      }
      else
      {
         // The shell thread joins the caller's system thread group. If that group already has a
         // shell, run returns at once.
         SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();

         Thread shellThread = new Thread( stg, shell, shell.getClass().getName() );

         shellThread.start();

         try
         {
            // Waits so that runShell, and so main, returns only after the shell loop ends.
            shellThread.join();
         }
         catch( InterruptedException ie )
         {
            throw new RuntimeException( ie );
         }
      }
   }

   public final boolean isRunning()
   {
      return running;
   }
   
   protected abstract boolean shouldDoHelp();
   protected abstract void doHelp();
}

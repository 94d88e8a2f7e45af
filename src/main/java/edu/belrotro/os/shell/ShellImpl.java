package edu.belrotro.os.shell;

import edu.belrotro.system.NewSystem;
import edu.belrotro.system.OldSystem;
import edu.belrotro.util.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Concrete shell implementation.
 */

public class ShellImpl
   extends Shell
{
   private boolean shouldDoHelp;
   private String helpMessage;
   private PrintStream throwableStream;
   private PrintStream exitStream;
   private InputStream in;
   private PrintStream out;
   private PrintStream err;
   private BufferedReader bufferedReader;
   
   /**
    * Property variable for the shell's level.
    */
   public static final String SHELL_LEVEL_PROPERTY = "shell.level";

   /**
    * Property variable for the current user.
    */
   public static final String USER_PROPERTY = "user.name";
   
   /**
    * Property variable for the shell's pwd.
    */
   public static final String PWD_PROPERTY = "shell.pwd";
   
   /**
    * Property variable for the shell's command path.
    */
   public static final String PATH_PROPERTY = "shell.path";
   
   /**
    * Property variable for the shell's resolve class pwd.
    */
   public static final String CLASSPATH_PWD_PROPERTY = "shell.class.pwd";
   
   /**
    * Property variable for the shell's resolve class path.
    */
   public static final String CLASSPATH_PATH_PROPERTY = "shell.class.path.path";
   
   /**
    * Default resolve class path.
    */
   public static final String DEFAULT_CLASSPATH_PATH = "edu.belrotro.os.shell.bin";

   /**
    * Hidden default constructor.
    */
   private ShellImpl()
   {
   }

   /**
    * Constructs a new shell with the specific parent shell and IO. It will inherent all
    * environment variables, privileges, and security. Any stream passed as
    * <code>null</code> will be inherented from the parent if available, else it will
    * inherent the current <code>System</code> defaults.
    *
    * @param s parent this shell should use and inherent from
    * @param in InputStream this shell should use to get input from the user
    * @param e PrintStream this shell should use to give exit messages to the user
    * @param t PrintStream this shell should use to give throwables to the user
    * @param help <code>true</code> if the shell should only show its help message
    * @param msg message to display if help is <code>true</code>
    */
   protected ShellImpl
   (  Shell s,
      InputStream in,
      PrintStream e,
      PrintStream t,
      boolean help,
      String msg
   )
   {
      // The superclass constructor calls getInitialEnv() before the fields below are set; that
      // method uses only static values.
      super( s );
      
      shouldDoHelp = help;
      helpMessage = msg;
   
      if( s == null )
      {
         // A root shell takes its streams from NewSystem. A null exit or throwable stream falls
         // back to err.
         out = NewSystem.getOut();
      
         err = NewSystem.getErr();
      
         this.in = ( in != null ) ? in : NewSystem.getIn();
      
         exitStream = ( e != null ) ? e : err;
      
         throwableStream = ( t != null ) ? t : err;
      }
      else
      {
         // These go through the parent's public getters, so they throw SecurityException when the
         // parent's manager denies getOut, getErr or getIn.
         out = s.getOut();
      
         err = s.getErr();
      
         this.in = ( in != null ) ? in : s.getIn();
      
         if( s instanceof ShellImpl ) // Only ShellImpls have throwable and exit streams.
         {
            ShellImpl shell = (ShellImpl)s;
            
            exitStream = ( e != null ) ? e : shell.exitStream;
            
            throwableStream = ( t != null ) ? t : shell.throwableStream;
         }
         else
         {
            // Shells of other types have no exit or throwable streams, so both fall back to err.
            exitStream = ( e != null ) ? e : err;
      
            throwableStream = ( t != null ) ? t : err;
         }
      }
   
   }

   protected boolean shouldDoHelp()
   {
      return shouldDoHelp;
   }
   
   protected void doHelp()
   {
      getOut0().print( helpMessage );
   }
   
   public void handleThrowable( Throwable t )
   {
      // With no throwable stream, throwables are dropped without output.
      if( throwableStream != null )
      {
         t.printStackTrace( throwableStream );
      }
   }
   
   /**
    * Handle unresolved command line arguments.
    */
   protected void handleUnresolved( final String[] unresolved )
   {
      for( int i = 0; i < unresolved.length; i++ )
      {
         // getErr0() skips the getErr permission check.
         getErr0().println( unresolved[i] );
      }
   }
   
   protected void exitMessage( final String s )
   {
      if( exitStream != null )
      {
         exitStream.println( s );
      }
   }

   protected Properties getInitialEnv()
   {
      // NewSystem's properties are only defaults, so user.name and user.dir are looked up live.
      // pwd, however, is copied once from user.dir when this method runs.
      Properties p = new Properties( NewSystem.getProperties() );

      p.setProperty( CLASSPATH_PATH_PROPERTY, DEFAULT_CLASSPATH_PATH );

      p.setProperty( PWD_PROPERTY, p.getProperty( "user.dir" ) );

      return p;
   }

   /**
    * Gets the <code>BufferedReader</code> associated with this shell.
    *
    * @return the buffered reader
    */
   private synchronized BufferedReader getBufferedReader()
   {
      // Created once and reused, so input buffered past one line is not lost before the next.
      // getIn()'s permission check runs only on first use.
      if( bufferedReader == null )
      {
         bufferedReader = new BufferedReader( new InputStreamReader( getIn() ) );
      }

      return bufferedReader;
   }

   /**
    * Reads a complete command line item.
    */
   protected CommandLine getCommandLine()
      throws ShellException
   {
      try
      {
         BufferedReader in = getBufferedReader();

         CommandLine cmd = new CommandLineImpl( this );

         // Only interactive shells print a prompt, so scripts produce no prompt output.
         if( isUser() )
         {
            getOut0().print( getPrompt() );
         }

         String append = in.readLine();

         // At end of input the line is "exit", so the shell ends as exit ends it.
         cmd.append( append != null ? append : "exit" );

         // Continuation lines are joined with "\n" until the command is complete. At end of input,
         // a partial line is returned, and the next call gives "exit".
         while( append != null && !cmd.isComplete() )
         {
            append = in.readLine();

            if( append != null ) cmd.append( "\n" + append );
         }

         return cmd;
      }
      catch( IOException ioe )
      {
         throw new ShellException( ioe );
      }
   }
   
   protected PrintStream getOut0()
   {
      return out;
   }

   protected PrintStream getErr0()
   {
      return err;
   }

   protected InputStream getIn0()
   {
      return in;
   }
   
   public String getPrompt()
   {
      String host;

      try
      {
         // The host name is looked up on every prompt.
         host = InetAddress.getLocalHost().getHostName();
      }
      catch( UnknownHostException uhe )
      {
         host = "localhost";
      }

      // getEnv0 skips the property checks. A missing user.name shows as "null".
      return "[" + getEnv0( USER_PROPERTY ) + "@" + host + " " + Strings.crop( getEnv0( PWD_PROPERTY ) ) + "] ";
   }

   private boolean userInput()
   {
      // Input counts as the user's only when it is OldSystem's stream, either directly or through
      // NewSystem.in while NewSystem still maps to it.
      return( getIn() == OldSystem.getIn() || ( getIn() == NewSystem.in && NewSystem.getIn() == OldSystem.getIn() ) );
   }

   private boolean userOutput()
   {
      return( getOut() == OldSystem.getOut() || ( getOut() == NewSystem.out && NewSystem.getOut() == OldSystem.getOut() ) );
   }

   /**
    * Both input and output must reach the user; otherwise the shell is treated as running a
    * script.
    */
   public boolean isUser()
   {
      return( userInput() && userOutput() );
   }
}

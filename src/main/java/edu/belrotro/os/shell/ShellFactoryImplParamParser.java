package edu.belrotro.os.shell;

import edu.belrotro.system.NewSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/*
 * edu/belrotro/os/shell/ShellFactoryImplParamParser.java
 */
 
/**
 * Parses command line style arguments for a <code>ShellImpl</code>. Can be constructed
 * using a nullary constructor or by passing an array of arguments. Invalid arguments
 * make the shell show a simple help message. Each valid parameter is applied.
 */
 
public class ShellFactoryImplParamParser
{
   private PrintStream throwableStream;
   private PrintStream exitStream;
   private InputStream inputStream;
   private String helpMessage;
   boolean help;
   
   /**
    * Constructs a new parser with the default settings.
    */
   public ShellFactoryImplParamParser()
   {
      this( new String[0] );
   }
   
   /**
    * Constructs a new parser using the passed command line arguments.
    */
   public ShellFactoryImplParamParser( String[] args )
   {
      // Defaults come first, so options that are not given keep the standard streams.
      setDefaults();
      
      for( int i = 0; i < args.length; i++ )
      {
         String arg = args[i];
         
         // Only arguments of two or more characters that start with "-" count as options, so "-i
         // file", "-ifile" and "--i file" are all accepted, while a bare "-" leads to help.
         if( arg.startsWith( "-" ) && arg.length() >= 2 )
         {
            arg = arg.substring( 1 );
            
            // At most one extra dash is dropped, so "--t" is read as "t".
            if( arg.startsWith( "-" ) )
            {
               arg = arg.substring( 1 );
            }
            
            // Only the first letter selects the option; the rest is the file name. For example,
            // "-input.txt" opens "nput.txt".
            if( arg.startsWith( "i" ) )
            {
               if( arg.length() > 1 )
               {
                  arg = arg.substring( 1 );
               }
               else if( i + 1 == args.length )
               {
                  // A flag with no value resets everything, including streams set earlier, and
                  // shows the usage text. Remaining arguments are ignored.
                  setDefaults();
                  help = true;
                  return;
               }
               else
               {
                  arg = args[++i];
               }

               try
               {
                  inputStream = getInputStream( arg );
               }
               catch( FileNotFoundException fnfe )
               {
                  // Unlike the other failures, streams set earlier are kept, and the help text is
                  // just the missing file's name.
                  helpMessage = fnfe.getMessage();
            
                  help = true;
            
                  return;
               }
            }
            else if( arg.startsWith( "t" ) )
            {
               if( arg.length() > 1 )
               {
                  arg = arg.substring( 1 );
               }
               else if( i + 1 == args.length )
               {
                  setDefaults();
                  help = true;
                  return;
               }
               else
               {
                  arg = args[++i];
               }

               try
               {
                  throwableStream = getPrintStream( arg );
               }
               catch( FileNotFoundException fnfe )
               {
                  helpMessage = fnfe.getMessage();
            
                  help = true;
            
                  return;
               }
            }
            else if( arg.startsWith( "e" ) )
            {
               if( arg.length() > 1 )
               {
                  arg = arg.substring( 1 );
               }
               else if( i + 1 == args.length )
               {
                  setDefaults();
                  help = true;
                  return;
               }
               else
               {
                  arg = args[++i];
               }

               try
               {
                  exitStream = getPrintStream( arg );
               }
               catch( FileNotFoundException fnfe )
               {
                  helpMessage = fnfe.getMessage();
            
                  help = true;
            
                  return;
               }
            }
            else
            {
               // An unknown option letter resets everything to the defaults and shows the usage
               // text.
               setDefaults();
               help = true;
               return;
            }
         }
         else
         {
            // Any argument that is not an option also resets everything and ends parsing.
            setDefaults();
            help = true;
            return;
         }
      }
   }

   /**
    * Resets the streams, the help flag and the help message to their defaults.
    */
   protected void setDefaults()
   {
      help = false;
      inputStream = NewSystem.in;
      exitStream = NewSystem.err;
      throwableStream = NewSystem.err;
      helpMessage =
"Usage: shell [options]\n" +
"\n" +
"Options:\n" +
"\t-i filename\tFile from which to read instead of standard in\n" +
"\t-e filename\tFile to which shell exit messages should be printed instead of standard error\n" +
"\t-t filename\tFile to which Throwables should be printed instead of standard error\n"
;
   }
   
   public boolean shouldDoHelp()
   {
      return help;
   }
   
   public PrintStream getExitStream()
   {
      return exitStream;
   }
   
   public PrintStream getThrowableStream()
   {
      return throwableStream;
   }
   
   public InputStream getInputStream()
   {
      return inputStream;
   }
   
   public String doHelp()
   {
      return helpMessage;
   }
   
   /**
    * Gets an InputStream for the file indicated by the filename. Checks to see if it is an
    * existing absolute path. If so then it uses that otherwise it prepends the shell's pwd.
    */
   protected InputStream getInputStream( String filename )
   throws FileNotFoundException
   {
      File f = new File( filename );
      
      // Only an existing absolute path is used as given. Anything else is resolved against
      // shell.pwd of the current thread group's shell; a root shell has none and takes the name
      // as given.
      if( ( !f.exists() || !f.isAbsolute() ) && ShellImpl.getShell() != null )
      {
         f = new File( ShellImpl.getShell().getEnv( ShellImpl.PWD_PROPERTY ), filename );
      }
      
      try
      {
         return new FileInputStream( f );
      }
      catch( FileNotFoundException e )
      {
         // The new exception's message is only the name as typed, which the caller shows as the
         // help text.
         throw new FileNotFoundException( filename );
      }
   }
   
   /**
    * Gets a PrintStream for the file indicated by the filename. Checks to see if it is an
    * absolute path. If so then it uses that otherwise it prepends the shell's pwd.
    */
   protected PrintStream getPrintStream( String filename )
   throws FileNotFoundException
   {
      File f = new File( filename );
      
      // Existence is not tested because the output file may not exist yet. As above, a root
      // shell takes the name as given.
      if( !f.isAbsolute() && ShellImpl.getShell() != null )
      {
         f = new File( ShellImpl.getShell().getEnv( ShellImpl.PWD_PROPERTY ), filename );
      }

      // FileOutputStream creates or truncates the file. This PrintStream does not flush
      // automatically.
      return new PrintStream( new FileOutputStream( f ) );
   }
}

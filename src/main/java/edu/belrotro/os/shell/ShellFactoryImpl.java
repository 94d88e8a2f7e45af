package edu.belrotro.os.shell;

/*
 * edu/belrotro/os/shell/ShellFactoryImpl.java
 */
 
/**
 * Constructs a new <code>ShellImpl</code> from an array containing command line style
 * arguments. If the arguments are invalid, the created shell only shows a simple help
 * message. Each valid parameter is applied to the created shell.
 */
 
public class ShellFactoryImpl
   extends ShellFactory
{
   /**
    * Constructs a new <code>ShellImpl</code> using the passed command line arguments.
    */
   public Shell createShell( String[] args )
   {
      // Null counts as no arguments, which gives the default streams and no help.
      if( args == null )
      {
         args = new String[0];
      }

      ShellFactoryImplParamParser sfipp = new ShellFactoryImplParamParser( args );
   
      // The parent is the current thread group's shell, which may be null for a root shell.
      return new ShellImpl
             (  Shell.getShell(),
                sfipp.getInputStream(),
                sfipp.getExitStream(),
                sfipp.getThrowableStream(),
                sfipp.shouldDoHelp(),
                sfipp.doHelp()
             );
   }
}

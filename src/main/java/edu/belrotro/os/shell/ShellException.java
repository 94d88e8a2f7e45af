package edu.belrotro.os.shell;

/*
 * edu/belrotro/os/shell/ShellException.java
 */
 
/**
 * This exception is thrown to indicate problems with the shell itself.
 */
 
public class ShellException
   extends Exception
{
   /**
    * Constructs a new <code>ShellException</code> with the specified detail message.
    *
    * @param s the detail message.
    */
   public ShellException( String s )
   {
      // Used for shell-level failures that carry only a message.
      super( s );
   }
   
   /**
    * Constructs a new <code>ShellException</code> with the specified detail exception.
    *
    * @param e the detail exception.
    */
   public ShellException( Exception e )
   {
      // Throwable then takes the cause's toString() as the message, which is what run prints on
      // exit.
      super( e );
   }
   
   /**
    * Constructs a new <code>ShellException</code> with the specified detail message and
    * exception.
    *
    * @param s the detail message.
    * @param e the detail exception.
    */
   public ShellException( String s, Exception e )
   {
      super( s, e );
   }
}

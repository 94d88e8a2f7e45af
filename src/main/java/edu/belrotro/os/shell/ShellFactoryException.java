package edu.belrotro.os.shell;

/*
 * edu/belrotro/os/shell/ShellFactoryException.java
 */
 
/**
 * This exception is thrown to indicate problems with a shell factory.
 */
 
public class ShellFactoryException
   extends Exception
{
   /**
    * Constructs a new <code>ShellFactoryException</code> with the specified detail message.
    *
    * @param msg the detail message.
    */
   public ShellFactoryException( String msg )
   {
      super( msg );
   }
   
   /**
    * Constructs a new <code>ShellFactoryException</code> with the specified detail exception.
    *
    * @param e the detail exception.
    */
   public ShellFactoryException( Exception e )
   {
      // The message becomes the cause's toString(). main wraps this exception in a
      // RuntimeException.
      super( e );
   }
   
   /**
    * Constructs a new <code>ShellFactoryException</code> with the specified detail message
    * and exception.
    *
    * @param msg the detail message.
    * @param e the detail exception.
    */
   public ShellFactoryException( String msg, Exception e )
   {
      // Keeps both the message and the underlying cause.
      super( msg, e );
   }
}

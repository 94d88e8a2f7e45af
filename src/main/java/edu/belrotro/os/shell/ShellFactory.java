package edu.belrotro.os.shell;

import java.util.HashMap;
import java.util.Map;

/*
 * edu/belrotro/os/shell/ShellFactory.java
 */
 
/**
 * Makes shells from command line style arguments. A factory is found by name: one registered
 * under that name first, else the class of that name is loaded and made.
 */
 
public abstract class ShellFactory
{
   /**
    * Factories registered by name.
    */
   private static final Map factories = new HashMap();

   /**
    * Constructs a new shell using the passed command line arguments.
    */
   public abstract Shell createShell( String[] args );

   /**
    * Registers a factory under the given name.
    */
   public static void registerFactory( String name, ShellFactory factory )
   {
      synchronized( factories )
      {
         factories.put( name, factory );
      }
   }

   /**
    * Gets the factory registered under the name, else makes one of the class of that name.
    *
    * @param name the name of a shell factory class
    * @throws ShellFactoryException if no factory can be had by that name
    */
   public static ShellFactory getFactory( String name )
      throws ShellFactoryException
   {
      synchronized( factories )
      {
         if( factories.containsKey( name ) )
         {
            return (ShellFactory)factories.get( name );
         }
      }

      try
      {
         return (ShellFactory)Class.forName( name ).newInstance();
      }
      catch( Exception e )
      {
         throw new ShellFactoryException( e );
      }
   }
}

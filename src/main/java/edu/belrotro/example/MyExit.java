/*
 * Prints a notice, then ends the JVM with status 0, so the second println is never reached.
 */
package edu.belrotro.example;

public class MyExit
{
    public static void main(String[] args) 
    {
        System.out.println("Okay, going to exit now...");
        
        // exit program
        System.exit(0);
        
        System.out.println("...I exited, you better not see this.");
    }
}

package edu.belrotro.example;

public class MyLoop 
{
    public static void main(String[] agrs) 
    {
        // Starting at 0 makes the first comparison true, so the message prints at once and then
        // every 5000 ms.
        long t = 0; // time (milliseconds)
        
        // infinite loop
        while (true)
        {
            // check every time in this loop, if a certain time has
            //  elapsed then print this is my loop
            if (System.currentTimeMillis() > t + (5 * 1000))
            {
                //  print out this is my loop every 5 seconds
                System.out.println("this is my loop");
                
                // remember when the message was last printed
                t = System.currentTimeMillis();
            }
        }
    }
}

package edu.belrotro.os;

/**
 * A program that reads System.in, for the redirection and pipe tests: prints it in capitals.
 */
public class Upper
{
    public static void main(String[] args) throws Exception
    {
        for (int c = System.in.read(); c >= 0; c = System.in.read())
            System.out.write(Character.toUpperCase((char) c));
        System.out.flush();
    }
}

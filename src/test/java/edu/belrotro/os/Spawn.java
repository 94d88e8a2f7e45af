package edu.belrotro.os;

/**
 * A program that leaves a thread behind in a plain thread group of its own, for the kill tests.
 */
public class Spawn
{
    public static void main(String[] args)
    {
        new Thread(new ThreadGroup("spawned"), "spawned") {
            public void run() {
                while (true) try { Thread.sleep(1000); } catch (InterruptedException ie) {}
            }
        }.start();
    }
}

/*
 * Checks that threads in different system thread groups read different streams through the single
 * NewSystem.in wrapper, while the test thread, outside any group, reads the default stream.
 */
package edu.belrotro.system;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class SystemInputStreamTest
{
    private static String readAll(InputStream in) throws Exception
    {
        StringBuffer sb = new StringBuffer();
        for (int c = in.read(); c >= 0; c = in.read()) sb.append((char) c);
        return sb.toString();
    }

    /**
     * Each reader thread runs in a new system thread group of its own. It sets that group's input,
     * reads all of it through NewSystem.in, and stores the text, or the exception's text, in
     * got[i].
     */
    private static Thread reader(final String text, final String[] got, final int i)
    {
        return new Thread(new SystemThreadGroup("reader" + i), new Runnable() {
            public void run() {
                try {
                    NewSystem.setIn(new ByteArrayInputStream(text.getBytes()));
                    // Handing the wrapper back keeps the group's own stream.
                    NewSystem.setIn(NewSystem.in);
                    got[i] = readAll(NewSystem.in);
                } catch (Exception e) { got[i] = e.toString(); }
            }
        });
    }

    @Test
    public void eachGroupReadsItsOwnStream() throws Exception
    {
        InputStream old = NewSystem.getIn();
        String[] got = new String[2];
        Thread one = reader("one", got, 0);
        Thread two = reader("two", got, 1);
        NewSystem.setIn(new ByteArrayInputStream("default".getBytes()));
        try {
            one.start();
            two.start();
            assertEquals("default", readAll(NewSystem.in));
            one.join();
            two.join();
            assertEquals("one", got[0]);
            assertEquals("two", got[1]);
        } finally {
            // Restores the default input saved earlier, for later tests in the same VM.
            NewSystem.setIn(old);
        }
    }
}

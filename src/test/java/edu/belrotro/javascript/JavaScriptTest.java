/*
 * Checks that JavaScript evaluates a string or a file, and that a script's throw surfaces as
 * Rhino's JavaScriptException.
 */
package edu.belrotro.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.mozilla.javascript.JavaScriptException;

public class JavaScriptTest
{
    @Test
    public void evaluatesAString()
    {
        assertEquals(42, ((Number) JavaScript.evaluate("6 * 7")).intValue());
    }

    @Test
    public void evaluatesAFileLineByLine() throws Exception
    {
        File f = File.createTempFile("script", ".js");
        FileOutputStream out = new FileOutputStream(f);
        // Three lines with a comment between them; the result is the last expression's value, a +
        // 1 with a = 1, so 2.
        out.write("var a = 1\n// next\na + 1\n".getBytes());
        out.close();
        assertEquals(2, ((Number) new JavaScript(f).evaluate()).intValue());
    }

    @Test
    public void aThrowingScriptEndsInAJavaScriptException()
    {
        try {
            JavaScript.evaluate("throw new Error('boom')");
            fail();
        } catch (JavaScriptException e) {
            // details() gives the thrown Error as its name and then its message.
            assertEquals("Error: boom", e.details());
        }
    }
}

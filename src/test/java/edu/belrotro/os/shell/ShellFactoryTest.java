/*
 * Checks the shell's factory lookup, and checks ShellFactoryImplParamParser, which reads the -t,
 * -e and -i options into throwable, exit and input streams.
 */
package edu.belrotro.os.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import edu.belrotro.system.NewSystem;

import org.junit.Test;

public class ShellFactoryTest
{
    @Test
    public void unknownFactoryFails()
    {
        try {
            // Shell.main takes the factory name first, and the lookup's ShellFactoryException
            // arrives as the cause of a RuntimeException.
            Shell.main(new String[] { "no.such.Factory" });
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ShellFactoryException);
        }
    }

    @Test
    public void parserTakesAValueAttachedOrSeparate() throws IOException
    {
        File t = File.createTempFile("throwables", ".txt");
        File e = File.createTempFile("exits", ".txt");
        // -t carries its value in the same word and -e in the next word; both forms must open the
        // named files.
        ShellFactoryImplParamParser p = new ShellFactoryImplParamParser(new String[] { "-t" + t.getPath(), "-e", e.getPath() });
        assertFalse(p.shouldDoHelp());
        p.getThrowableStream().print("thrown");
        p.getExitStream().print("exited");
        assertEquals("thrown", new String(Files.readAllBytes(t.toPath())));
        assertEquals("exited", new String(Files.readAllBytes(e.toPath())));
    }

    @Test
    public void parserTakesARelativeNameOutsideAnyShell() throws IOException
    {
        File e = File.createTempFile("exits", ".txt");
        File i = File.createTempFile("script", ".txt");
        Files.write(i.toPath(), "x".getBytes());
        // The test JVM's working directory, against which both names are made relative, since no
        // shell sets a directory here.
        File here = new File("").getAbsoluteFile();
        ShellFactoryImplParamParser p = new ShellFactoryImplParamParser(new String[] {
            "-e", here.toPath().relativize(e.toPath()).toString(), "-i", here.toPath().relativize(i.toPath()).toString() });
        assertFalse(p.shouldDoHelp());
        assertEquals('x', p.getInputStream().read());
        p.getExitStream().print("exited");
        assertEquals("exited", new String(Files.readAllBytes(e.toPath())));
    }

    @Test
    public void parserShowsTheUsageForAMissingValueOrAnUnknownOption() throws IOException
    {
        String t = File.createTempFile("throwables", ".txt").getPath();
        // A trailing -e without a value, an unknown -x and a bare word f each make the parser ask
        // for help.
        String[][] args = { { "-t", t, "-e" }, { "-t", t, "-x", "f" }, { "-t", t, "f" } };
        for (int i = 0; i < args.length; i++) {
            ShellFactoryImplParamParser p = new ShellFactoryImplParamParser(args[i]);
            assertTrue(p.shouldDoHelp());
            assertTrue(p.doHelp().startsWith("Usage: shell [options]\n"));
            // Though -t named a file, the throwable stream stays NewSystem.err once help is called
            // for.
            assertSame(NewSystem.err, p.getThrowableStream());
        }
    }
}

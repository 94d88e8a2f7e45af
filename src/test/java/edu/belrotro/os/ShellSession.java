/*
 * Runs the shell program in a child JVM and drives it as a user at a console would. A daemon
 * thread copies the child's merged output into out and wakes any waiter. type writes a line to the
 * child's input, and next waits on out until the prompt pattern appears after a mark, so each call
 * returns only what that line printed. ended records that the output stream has closed.
 */
package edu.belrotro.os;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the program as the README does, in a directory of the test's, and types lines at it.
 */
public class ShellSession
{
    /**
     * A prompt such as [user@host dir] followed by a space; each part excludes brackets and line
     * breaks, so a match stays within one bracketed line.
     */
    private static final Pattern PROMPT = Pattern.compile("\\[[^\\[\\]\\n]*@[^\\[\\]\\n]* [^\\[\\]\\n]*\\] ");

    private final Process process;
    private final OutputStream in;
    private final StringBuffer out = new StringBuffer();
    private boolean ended;

    public ShellSession(File dir) throws IOException
    {
        // The module patch adds the classes found at the stubs system property's path to
        // jdk.unsupported.
        ProcessBuilder pb = new ProcessBuilder(new String[] {
            System.getProperty("java.home") + "/bin/java",
            "--patch-module", "jdk.unsupported=" + System.getProperty("stubs"),
            "-cp", System.getProperty("java.class.path"),
            "edu.belrotro.os.SystemStartup" });
        pb.directory(dir);
        // Errors share the output stream, so the reader and the prompt search see them in order.
        pb.redirectErrorStream(true);
        process = pb.start();
        in = process.getOutputStream();
        Thread reader = new Thread() {
            public void run() {
                try {
                    Reader r = new InputStreamReader(process.getInputStream());
                    for (int c = r.read(); c >= 0; c = r.read()) append(String.valueOf((char) c));
                } catch (IOException ignore) {}
                synchronized (out) { ended = true; out.notifyAll(); }
            }
        };
        reader.setDaemon(true);
        reader.start();
        // Waits for the first prompt, so a new session is ready for type.
        next(0);
    }

    private void append(String s)
    {
        synchronized (out) { out.append(s); out.notifyAll(); }
    }

    /**
     * Types the line and gives what the program printed until its next prompt, or until it ended.
     */
    public String type(String line) throws IOException
    {
        int mark = out.length();
        in.write((line + "\n").getBytes());
        in.flush();
        return next(mark);
    }

    private String next(int mark)
    {
        long end = System.currentTimeMillis() + 30000;
        synchronized (out) {
            while (true) {
                Matcher m = PROMPT.matcher(out.substring(mark));
                if (m.find()) return out.substring(mark, mark + m.start());
                if (ended) return out.substring(mark);
                // Thirty seconds without a prompt or an end fails the test and shows all output so
                // far.
                if (System.currentTimeMillis() > end) throw new AssertionError("no prompt after: " + out);
                try { out.wait(100); } catch (InterruptedException ie) { throw new AssertionError(ie); }
            }
        }
    }

    public boolean hasEnded()
    {
        synchronized (out) { return ended; }
    }

    public String getOutput()
    {
        return out.toString();
    }

    public void close()
    {
        process.destroy();
    }
}

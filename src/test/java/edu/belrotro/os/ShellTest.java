/*
 * Drives a real shell program through ShellSession, with a fresh process per test in a new
 * temporary work directory, and checks what each typed line prints and what it does to files.
 * Lines are typed in order because cd, env and nested shells change state that later lines see.
 * Expected texts are the shell's messages word for word, and type returns the output up to, but
 * not including, the next prompt.
 */
package edu.belrotro.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shell's jobs, typed at the started program.
 */
public class ShellTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    protected File dir;
    protected ShellSession sh;

    @Before
    public void start() throws IOException
    {
        // Made canonical because pwd's output is compared with this path character for character.
        dir = tmp.newFolder("work").getCanonicalFile();
        sh = new ShellSession(dir);
    }

    @After
    public void stop()
    {
        // Destroys the child process, so a test that never typed exit leaves no shell running.
        sh.close();
    }

    /**
     * Writes the text into a file under dir and returns the File, so a caller can chain a call
     * such as setExecutable.
     */
    protected File write(String name, String text) throws IOException
    {
        File f = new File(dir, name);
        OutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
        return f;
    }

    protected static String read(File f) throws IOException
    {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()));
    }

    @Test
    public void promptPwdAndExit() throws IOException
    {
        String host = InetAddress.getLocalHost().getHostName();
        // The first prompt holds the user, the host and the last name of the working directory,
        // here work, in brackets, followed by a space.
        assertTrue(sh.getOutput(), sh.getOutput().endsWith("[" + System.getProperty("user.name") + "@" + host + " work] "));
        assertEquals(dir.getPath() + "\n", sh.type("pwd"));
        // type returns once the output ends, so hasEnded is already true here.
        sh.type("exit");
        assertTrue(sh.hasEnded());
    }

    @Test
    public void cd() throws IOException
    {
        new File(dir, "sub").mkdir();
        write("f", "");
        sh.type("cd sub");
        assertEquals(new File(dir, "sub").getPath() + "\n", sh.type("pwd"));
        sh.type("cd " + dir.getPath());
        assertEquals(dir.getPath() + "\n", sh.type("pwd"));
        assertEquals("No such file or directory: nosuch\n", sh.type("cd nosuch"));
        assertEquals("f is not a directory\n", sh.type("cd f"));
        // cd with no argument goes to the user's home directory.
        sh.type("cd");
        assertEquals(new File(System.getProperty("user.home")).getCanonicalPath() + "\n", sh.type("pwd"));
    }

    @Test
    public void lsInColumnsAndInAScript() throws IOException
    {
        write("a.txt", "");
        write("b.txt", "");
        new File(dir, "sub").mkdir();
        write("sub/x.txt", "");
        String out = sh.type("ls");
        // The three short names fit on one row of the columns that ls prints, and the directory
        // shows with a trailing slash.
        assertEquals(out, 1, out.split("\n").length);
        assertTrue(out, out.matches("(\\S+ +){2}\\S+\n") && out.indexOf("sub/") >= 0 && out.indexOf("a.txt") >= 0);
        assertEquals("a.txt is not a directory\n", sh.type("ls a.txt"));
        write("script.txt", "ls sub\nexit\n");
        // A nested shell reads its lines from script.txt; its last output is the listing of sub,
        // whose entries show with the sub/ prefix.
        assertTrue(sh.type("shell edu.belrotro.os.shell.ShellFactory -i script.txt").endsWith("sub/x.txt\n"));
    }

    @Test
    public void cat() throws IOException
    {
        write("a.txt", "one\ntwo\n");
        new File(dir, "sub").mkdir();
        assertEquals("one\ntwo\n", sh.type("cat a.txt"));
        // A missing file is reported, and cat goes on with the next argument.
        assertEquals("Couldn't find specified file: nosuch\none\ntwo\n", sh.type("cat nosuch a.txt"));
        assertEquals("sub is a directory\n", sh.type("cat sub"));
    }

    @Test
    public void cp() throws IOException
    {
        write("a.txt", "aaa");
        write("c.txt", "ccc");
        new File(dir, "sub").mkdir();
        sh.type("cp a.txt b.txt");
        assertEquals("aaa", read(new File(dir, "b.txt")));
        // With more than two arguments the last one must be a directory, and each file is copied
        // into it under its own name.
        sh.type("cp a.txt c.txt sub");
        assertEquals("aaa", read(new File(dir, "sub/a.txt")));
        assertEquals("ccc", read(new File(dir, "sub/c.txt")));
        assertEquals("Huh?\n", sh.type("cp a.txt"));
        assertEquals("Last argument must be directory.\n", sh.type("cp a.txt c.txt d.txt"));
    }

    @Test
    public void rm() throws IOException
    {
        write("a.txt", "");
        new File(dir, "sub").mkdir();
        assertEquals("", sh.type("rm a.txt"));
        assertFalse(new File(dir, "a.txt").exists());
        new File(dir, "sub/deeper").mkdir();
        write("sub/deeper/x.txt", "");
        assertEquals("sub is a directory\n", sh.type("rm sub"));
        assertEquals("", sh.type("rm -r sub"));
        assertFalse(new File(dir, "sub").exists());
        assertEquals("No such file or directory: a.txt\n", sh.type("rm a.txt"));
        assertEquals("You must specify a file to delete\n", sh.type("rm"));
        // -f without a name prints nothing, unlike plain rm.
        assertEquals("", sh.type("rm -f"));
    }

    @Test
    public void echoReadsWordsAsAShellDoes() throws IOException
    {
        // echo prints its words without a trailing line break. Double quotes group words, a
        // backslash keeps a space, and inside single quotes both double quotes and backslashes
        // stay as typed.
        assertEquals("hello world", sh.type("echo \"hello world\""));
        assertEquals("a b", sh.type("echo a\\ b"));
        assertEquals("say \"hi\"", sh.type("echo 'say \"hi\"'"));
        assertEquals("a\\b", sh.type("echo 'a\\b'"));
    }

    @Test
    public void env() throws IOException
    {
        // A quoted value with a space is stored as one value under the key.
        sh.type("env my.var \"two words\"");
        String out = sh.type("env");
        assertTrue(out, out.indexOf("\nmy.var=two words\n") >= 0);
        // The working directory also appears in the listing as the shell.pwd variable.
        assertTrue(out, out.indexOf("\nshell.pwd=" + dir.getPath() + "\n") >= 0);
    }

    @Test
    public void psAndKill() throws IOException
    {
        // A thread's line: its id, name, group id, group name, system group id and name.
        Pattern loop = Pattern.compile("(?m)^(\\d+)\tedu.belrotro.example.MyLoop &\t\\d+\t.*\t(\\d+)\t");
        // First, since a killed thread may still print after its kill has returned.
        assertEquals("Kill what?\n", sh.type("kill"));
        assertEquals("Must provide id\n", sh.type("kill x"));
        // -t and -g name two kinds of target, so kill refuses them together.
        assertEquals("Cannot specify more than one type\n", sh.type("kill -t -g 1"));
        assertEquals("Non existent Thread\n", sh.type("kill 99999"));
        assertEquals("Non existent SystemThreadGroup\n", sh.type("kill -s 99999"));
        // A thread by its id, then a system thread group by its id.
        String[] kills = { "kill ", "kill -s " };
        for (int i = 0; i < kills.length; i++) {
            // The trailing & starts MyLoop in the background, so the prompt comes back while it
            // runs.
            sh.type("edu.belrotro.example.MyLoop &");
            // ps lists each thread on a line of tab-separated fields, which the pattern above
            // reads.
            String ps = sh.type(". ps");
            Matcher m = loop.matcher(ps);
            assertTrue(ps, m.find());
            // Round one kills by the thread id in group 1 and round two by the system thread group
            // id in group 2; either way, MyLoop's line must be gone afterwards.
            sh.type(kills[i] + m.group(i + 1));
            ps = sh.type(". ps");
            assertFalse(ps, loop.matcher(ps).find());
        }
    }

    @Test
    public void killOfASystemThreadGroupEndsThoughAPlainGroupIsLeftInside() throws IOException
    {
        Pattern spawned = Pattern.compile("(?m)^\\d+\tspawned\t\\d+\tspawned\t(\\d+)\t");
        String[] kills = { "kill -s ", "kill -s -r " };
        for (int i = 0; i < kills.length; i++) {
            // Spawn returns at once but leaves its thread running in a plain group named spawned.
            sh.type("edu.belrotro.os.Spawn");
            Matcher m = spawned.matcher(sh.type(". ps"));
            assertTrue(m.find());
            // Without a prompt after the kill, type fails.
            sh.type(kills[i] + m.group(1));
            // In both rounds, with and without -r, the spawned thread is gone from ps afterwards.
            assertFalse(spawned.matcher(sh.type(". ps")).find());
        }
    }

    @Test
    public void aProgramsFailureIsReportedAndTheConsoleStays() throws IOException
    {
        // A failed factory lookup prints the exception's name and returns to the prompt.
        assertTrue(sh.type("shell no.such.Factory").indexOf("ShellFactoryException") >= 0);
        // String has no main method, so running it reports NoSuchMethodException on the console
        // even though the output is sent to f.txt.
        assertTrue(sh.type(". java.lang.String > f.txt").startsWith("java.lang.NoSuchMethodException"));
        // The console still reads and prints after both failures.
        assertEquals("hi", sh.type("echo hi"));
    }

    @Test
    public void classByFullNameAndByPackage() throws IOException
    {
        assertEquals("hi", sh.type("edu.belrotro.os.shell.bin.echo hi"));
        // shell.class.path.path lists packages, split by the path separator, in which short names
        // are looked up; the unknown first package is passed over, and MyExit is found in the
        // second.
        sh.type("env shell.class.path.path no.such.pkg" + File.pathSeparator + "edu.belrotro.example");
        assertTrue(sh.type("MyExit").startsWith("Okay, going to exit now...\n"));
    }

    @Test
    public void unknownProgram() throws IOException
    {
        assertEquals("Couldn't resolve program: nosuch\n", sh.type("nosuch"));
    }

    @Test
    public void lineContinuesAfterAnOpenQuoteOrABackslash() throws IOException
    {
        // A line break inside quotes, or after a backslash, does not end the command, and the
        // echoed word keeps the break in both cases.
        assertEquals("a\nb", sh.type("echo \"a\nb\""));
        assertEquals("a\nb", sh.type("echo a\\\nb"));
    }

    @Test
    public void executableFile() throws Exception
    {
        new File(dir, "sub").mkdir();
        new File(dir, "bin").mkdir();
        // Both scripts create their files with touch, and both files land in sub, the working
        // directory when each script runs.
        write("sub/mk.sh", "#!/bin/sh\ntouch made.txt\n").setExecutable(true);
        write("bin/mk2", "#!/bin/sh\ntouch made2.txt\n").setExecutable(true);
        sh.type("cd sub");
        sh.type("mk.sh");
        // mk.sh is found in the working directory, but mk2 is found only once its folder is on
        // shell.path.
        assertEquals("Couldn't resolve program: mk2\n", sh.type("mk2"));
        sh.type("env shell.path " + new File(dir, "bin").getPath());
        sh.type("mk2");
        // The processes are not waited for.
        File made = new File(dir, "sub/made.txt"), made2 = new File(dir, "sub/made2.txt");
        // Polls at most 100 times at 100 ms each, which is ten seconds.
        for (int i = 0; i < 100 && !(made.exists() && made2.exists()); i++) Thread.sleep(100);
        assertTrue(made.exists());
        assertTrue(made2.exists());
    }

    @Test
    public void redirection() throws IOException
    {
        sh.type("echo hello > f.txt");
        assertEquals("hello", sh.type("cat f.txt"));
        sh.type("echo more >> f.txt");
        // > replaces the file and >> appends to it; echo adds no line break, so the two texts
        // join.
        assertEquals("hellomore", read(new File(dir, "f.txt")));
        sh.type("cat nosuch 2> e.txt");
        sh.type("cat nosuch2 2>>e.txt");
        assertEquals("Couldn't find specified file: nosuch\nCouldn't find specified file: nosuch2\n", read(new File(dir, "e.txt")));
        // 2>1 sends the error stream to wherever standard out goes, here both.txt.
        sh.type("cat nosuch > both.txt 2>1");
        assertEquals("Couldn't find specified file: nosuch\n", read(new File(dir, "both.txt")));
        // >2 sends standard out to wherever the error stream goes, here e2.txt.
        sh.type("echo x 2> e2.txt >2");
        assertEquals("x", read(new File(dir, "e2.txt")));
        // 2>1 and >2 leave the console open.
        write("a.txt", "a");
        // The error line comes first because cat reports nosuch before it reads a.txt.
        assertEquals("Couldn't find specified file: nosuch\na", sh.type("cat nosuch a.txt 2>1"));
        assertEquals("out", sh.type("echo out"));
        assertEquals("x", sh.type("echo x >2"));
        // A later command without redirection reports its error on the console again.
        assertEquals("Couldn't find specified file: nosuch\n", sh.type("cat nosuch"));
    }

    @Test
    public void namesAreTakenUnderTheWorkingDirectory() throws IOException
    {
        new File(dir, "sub").mkdir();
        sh.type("cd sub");
        sh.type("echo x > f");
        assertEquals("x", sh.type("cat f"));
        // Input redirection also takes f from sub, the working directory.
        assertEquals("X", sh.type("edu.belrotro.os.Upper < f"));
        sh.type("cp f g");
        assertEquals("x", read(new File(dir, "sub/g")));
        String ls = sh.type("ls .");
        // ls . lists sub, whose two names may come in either order.
        assertTrue(ls, ls.matches("(f +g|g +f)\n"));
    }

    @Test
    public void inputFileAndPipe() throws IOException
    {
        write("in.txt", "abc\n");
        // < in.txt feeds the file to Upper's System.in; the pipe feeds it echo's output, which has
        // no line break.
        assertEquals("ABC\n", sh.type("edu.belrotro.os.Upper < in.txt"));
        assertEquals("HI", sh.type("echo hi | edu.belrotro.os.Upper"));
    }

    @Test
    public void nestedShellReturnsToItsParent() throws IOException
    {
        sh.type("shell");
        sh.type("exit");
        // The first exit ends only the nested shell, and the second ends the program.
        assertFalse(sh.hasEnded());
        sh.type("exit");
        assertTrue(sh.hasEnded());
    }

    @Test
    public void shellRunsAScriptFile() throws IOException
    {
        // Longer than the 8 KB that the shell's reader reads ahead.
        StringBuffer script = new StringBuffer();
        for (int i = 0; i < 600; i++) script.append("echo line-padding-padding\n");
        write("script.txt", script + "echo inside\nexit\n");
        // Both factory names run the whole script, and the outer shell keeps running after the
        // script's exit.
        assertTrue(sh.type("shell edu.belrotro.os.shell.ShellFactory -i script.txt").endsWith("inside"));
        assertTrue(sh.type("shell edu.belrotro.os.shell.ShellFactoryImpl -i script.txt").endsWith("inside"));
        assertFalse(sh.hasEnded());
    }

    @Test
    public void scriptWithoutExitReturnsToItsParent() throws IOException
    {
        write("script.txt", "echo inside\n");
        // Without an exit, the nested shell stops at the end of its file and control returns to
        // the outer shell; the warning line is part of the expected output.
        assertEquals("Warning: Shell starting in OldSystem\ninside", sh.type("shell edu.belrotro.os.shell.ShellFactory -i script.txt"));
        assertEquals("hi", sh.type("echo hi"));
    }

    @Test
    public void shellSendsExitMessagesAndThrowablesToFiles() throws IOException
    {
        // plain.txt is not executable, so starting it throws; reading /proc/self/mem fails.
        write("plain.txt", "");
        write("script.txt", "plain.txt\nexit\n");
        // -t t.txt sends the IOException thrown when plain.txt is started to t.txt instead of to
        // the console.
        sh.type("shell edu.belrotro.os.shell.ShellFactory -i script.txt -t t.txt");
        assertTrue(read(new File(dir, "t.txt")).startsWith("java.io.IOException: Cannot run program"));
        sh.type("shell edu.belrotro.os.shell.ShellFactory -e e.txt -i /proc/self/mem");
        // -e e.txt receives the exit message of the shell that ends on the failed read.
        assertTrue(read(new File(dir, "e.txt")).startsWith("Shell exiting due to unexpected exception:"));
    }

    @Test
    public void shellShowsItsUsage() throws IOException
    {
        assertTrue(sh.type("shell edu.belrotro.os.shell.ShellFactory -x").endsWith("\nUsage: shell [options]\n\nOptions:\n"
            + "\t-i filename\tFile from which to read instead of standard in\n"
            + "\t-e filename\tFile to which shell exit messages should be printed instead of standard error\n"
            + "\t-t filename\tFile to which Throwables should be printed instead of standard error\n"));
        // A missing input file makes the shell print output ending in that file's name.
        assertTrue(sh.type("shell edu.belrotro.os.shell.ShellFactory -i nosuch.txt").endsWith("\nnosuch.txt"));
    }
}

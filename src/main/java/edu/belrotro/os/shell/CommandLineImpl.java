/*
 * Turns one shell input line into runnable commands. Text is gathered through append until
 * isComplete finds no open quote and no pending backslash. getCommands then tokenises the text,
 * splits it at "|" tokens into pipeline stages and links neighbouring stages with piped streams.
 * It also applies each stage's redirections and flags, and caches the result until the text
 * changes. getUnresolved and isExit both work from that cached parse, so a given text opens its
 * redirection files once.
 */
package edu.belrotro.os.shell;

import edu.belrotro.system.NewSystem;
import edu.belrotro.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class CommandLineImpl 
    implements CommandLine
{
    private static String EXIT = "exit";
    
    private String string;
    private Shell shell;
    private Command[] commands;
    
    private CommandLineImpl() {}
    public CommandLineImpl(Shell s) { this(s, ""); }
    public CommandLineImpl(Shell sh, String s) { shell = sh; string = s; }
    
    public boolean isComplete() 
    {
        // complete is false while a quote or backslash is open, and in remembers which character
        // opened it. For example, echo "a b and echo a\ stay incomplete, while echo 'it"s' is
        // complete because a double quote inside single quotes is plain text.
        boolean complete = true;
        char    in = ' ';
        
        for (int i=0;i<string.length();i++)
        { 
            char c = string.charAt(i);

            if (c == '"') 
            {
                if (complete) 
                {
                    in = c; 
                    complete = false;
                } 
                else if (in == '\\' || in == '"')
                     complete = true; 
            }
            else if (c == '\'') 
            {
                if (complete) 
                {
                    in = c;
                    complete = false; 
                } 
                else if (in == '\\' || in == '\'')
                    complete = true; 
            }
            else if (c == '\\')
            {
                if (complete) 
                {
                    in = c; 
                    complete = false;
                } 
                else 
                {
                    if (in == '\\') complete = true;
                }
            }
            else
            {
                if (!complete) 
                {
                    // Any other character after a lone backslash ends the escape.
                    if (in == '\\') complete = true;
                }
            }
        }

        return complete;
    }
    
    public synchronized void append(String s) 
    { 
        string = string + s; 
        // Clearing the cache makes the next getCommands parse the longer text.
        commands = null;
    }
    
    public String toString() { return string; }
    
    public synchronized Command[] getCommands() 
        throws IOException
    {
        // The line is parsed once, so its redirection files are opened once.
        if (commands != null) return commands;
        
        // Tokens are split only on spaces and newlines, so a pipe must stand alone: "a x | b"
        // gives stages {a,x} and {b}, while "a|b" stays one token.
        String[][] elements = splitElements(getElements(string), "|");
        
        Command[] rv = new Command[elements.length];
        
        // Redirection files with a relative name are opened under the shell's working directory.
        String pwd = ShellImpl.getShell().getEnv("shell.pwd");
        PipedOutputStream pos = null;
        
        List args = new ArrayList();
        
        for (int i=0;i<elements.length;i++)
        {
            InputStream in;
            
            // By default each later stage reads the pipe the previous stage writes to, and only
            // the first stage reads the shell's input.
            if (i > 0) in = new PipedInputStream(pos); 
            else in = Shell.getShell().getIn(); 
            
            PrintStream out;
            
            // Every stage but the last writes into a new pipe for the next stage; the last writes
            // to NewSystem.out unless it is redirected.
            if (i + 1 < elements.length)
            {
                pos = new PipedOutputStream();
                
                out = new PrintStream(pos);
            }
            else out = NewSystem.out;

            PrintStream err = NewSystem.err;
            
            String cmdString = "";
            args.clear();

            String program = "";
            boolean fork = false;
            boolean exit = false;
            boolean force = false;
            
            // The stage text is rebuilt before the loop below overwrites redirection tokens with
            // their targets.
            for (int k=0;k<elements[i].length;k++) {
                cmdString = cmdString.concat(elements[i][k]);
                
                if (k+1 < elements[i].length) cmdString = cmdString.concat(" ");
            }
                
            for (int k=0;k<elements[i].length;k++)
            {
                // a leading "." forces the command to run in the current thread
                if (k == 0 && elements[i][k].equals("."))
                {
                	force = true;
                }
                else if (program.equals(""))
                {
                    program = Strings.valueOf(elements[i][k]);
                
                    if (program.equals(EXIT))
                        exit = true;
                }   
                else if (elements[i][k].startsWith("1>>") || elements[i][k].startsWith(">>"))
                {
                    if (elements[i][k].equals("1>>") || elements[i][k].equals(">>"))
                    {
                        if (elements[i].length == k+1) 
                            continue;
                        else
                            k++;
                    }
                    else
                        elements[i][k] = elements[i][k].substring(elements[i][k].indexOf(">>")+2);
                    
                    // Target 2 makes output share the error stream chosen so far; any other target
                    // is a file opened for appending right away, during parsing.
                    if (elements[i][k].equals("2")) out = err;
                    else out = new PrintStream(new FileOutputStream(getFile(pwd, elements[i][k]), true));                    
                }
                else if (elements[i][k].startsWith("1>") || elements[i][k].startsWith(">"))
                {
                    if (elements[i][k].equals("1>") || elements[i][k].equals(">"))
                    {
                        if (elements[i].length == k+1) 
                            continue;
                        else
                            k++;
                    }
                    else
                        elements[i][k] = elements[i][k].substring(elements[i][k].indexOf(">")+1);
                    
                    // Same as the append case, except that the file is truncated.
                    if (elements[i][k].equals("2")) out = err;
                    else out = new PrintStream(new FileOutputStream(getFile(pwd, elements[i][k]), false));                    
                }
                else if (elements[i][k].startsWith("2>>"))
                {
                    if (elements[i][k].equals("2>>"))
                    {
                        if (elements[i].length == k+1) 
                            continue;
                        else
                            k++;
                    }
                    else
                        elements[i][k] = elements[i][k].substring(3);
                    
                    // Target 1 makes errors share the output stream chosen so far; any other
                    // target is a file opened for appending.
                    if (elements[i][k].equals("1")) err = out;
                    else err = new PrintStream(new FileOutputStream(getFile(pwd, elements[i][k]), true));
                }
                else if (elements[i][k].startsWith("2>"))
                {
                    if (elements[i][k].equals("2>"))
                    {
                        if (elements[i].length == k+1) 
                            continue;
                        else
                            k++;
                    }
                    else
                        elements[i][k] = elements[i][k].substring(2);
                        
                    // Order matters: with "cmd 2>1 >f" errors go to the stage's earlier output and
                    // only output goes to f, while with "cmd >f 2>1" both go to f.
                    if (elements[i][k].equals("1")) err = out;
                    else err = new PrintStream(new FileOutputStream(getFile(pwd, elements[i][k]), false));
                }
                else if (elements[i][k].startsWith("<"))
                {
                    // Input comes from the named file in place of the pipe or the shell input; a
                    // missing file makes getCommands throw FileNotFoundException.
                    if (elements[i][k].equals("<"))
                    {
                        if (elements[i].length == k+1) 
                            continue;
                        else
                            k++;
                    }
                    else
                        elements[i][k] = elements[i][k].substring(1);
                        
                    in = new FileInputStream(getFile(pwd, elements[i][k]));
                }
                else if (elements[i][k].equals("&"))
                {
                    // A standalone & after the program marks the stage to be forked.
                    fork = true;
                }
                else
                    args.add(Strings.valueOf(elements[i][k]));
            }

            // toArray copies the shared list, which is cleared for the next stage.
            rv[i] = new CommandImpl(shell, cmdString, in, out, err, (String[])args.toArray(new String[0]), program, fork, exit, force);
        }
        
        return commands = rv;
    }
    
    public String[] getUnresolved() 
    {
        List unresolved = new ArrayList();
        
        try {
            Command[] cmd = getCommands();
            
            for (int i=0;i<cmd.length;i++)
                if (!cmd[i].isResolved()) unresolved.add("Couldn't resolve program: " + cmd[i].getProgram());
            
            // Such a line is not run, so the files and pipes it opened are closed here; the
            // shell's own streams stay open.
            for (int i=0;i<cmd.length && unresolved.size() > 0;i++)
            {
                if (cmd[i].getIn() != Shell.getShell().getIn()) cmd[i].getIn().close();
                if (cmd[i].getOut() != NewSystem.out && cmd[i].getOut() != NewSystem.err) cmd[i].getOut().close();
                if (cmd[i].getErr() != NewSystem.out && cmd[i].getErr() != NewSystem.err) cmd[i].getErr().close();
            }
        } catch (IOException ioe) {
            // A parse failure, such as a missing input file, is returned as its exception message.
            unresolved.add(ioe.getMessage());
        }
        
        return (String[])unresolved.toArray(new String[0]);
    }

    public boolean isExit() 
    {
        try {
            // True when any stage's program is exit; a line that fails to parse counts as not
            // exiting.
            Command[] cmd = getCommands();
            
            for (int i=0;i<cmd.length;i++)
                if (cmd[i].isExit()) return true;
        } catch (IOException ioe) {}
        
        return false;
    }
        
    /**
     * A relative name is taken under pwd; an absolute one stays as given.
     */
    private static File getFile(String pwd, String name)
    {
        File f = new File(name);
        
        return f.isAbsolute() ? f : new File(pwd, name);
    }
        
    private String[][] splitElements(String[] e, String s) 
    {
        // Empty input yields no stages. Otherwise there is one group more than there are
        // separators, empty groups included: {a,|,|,b} gives {a}, {}, {b}.
        if (e.length == 0) return new String[0][];
        
        List big = new ArrayList();
        List small = new ArrayList();
        
        for (int i=0;i<e.length;i++)
        {
            if (e[i].equals(s)) 
            { 
                big.add(small.toArray(new String[0])); 
                small.clear(); 
            }
            else small.add(e[i]);
        }

        big.add(small.toArray(new String[0]));
        
        return (String[][])big.toArray(new String[0][]);
    }
    
    /**
     * Quote characters stay in the token, and spaces and newlines inside quotes are kept. A
     * backslash keeps itself and the next character, tabs are not separators, and an unclosed
     * quote runs to the end of the text. Example: echo "a b" c\ d gives echo, "a b" and c\ d.
     */
    private String[] getElements(String s) 
    {
        List elements = new ArrayList();
        
        String e = "";
        
        boolean quoted = false;
        char in = ' ';
        
        for (int i=0;i<s.length();i++) 
        {
            char c = s.charAt(i);

            if (quoted && c == in) 
            {
                quoted = false;
                e = e.concat(String.valueOf(c));
            }
            else if (!quoted) 
            {
                if (c == '"' || c == '\'') 
                {
                    quoted = true;
                    in = c;
                    e = e.concat(String.valueOf(c));
                }
                else if (c == '\\') 
                {
                    e = e.concat(String.valueOf(c));
                    if (i+1 < s.length()) e = e.concat(String.valueOf(s.charAt(++i)));
                }
                else if (c != ' ' && c != '\n')
                    e = e.concat(String.valueOf(c));
                else 
                {
                    if (e.length() > 0) elements.add(e);
                    e = "";
                }
            }
            else
                e = e.concat(String.valueOf(c));
                
            // The last token is added here because no separator follows it; this also covers a
            // backslash pair ending the text, since i has already moved past it.
            if (i+1 == s.length() && e.length() > 0) elements.add(e);
        }

        return (String[])elements.toArray(new String[0]);
    }
}

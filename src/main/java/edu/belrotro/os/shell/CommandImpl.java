/*
 * Concrete command that holds what the parser gathered: the shell, the command text, the three
 * streams, the arguments, the program name, and the fork, exit and run-in-current-thread flags. It
 * widens both of Command's lookups. Class names may be prefixed by entries of the shell variable
 * shell.class.path.path. Executables are searched in shell.pwd and then along shell.path.
 */
package edu.belrotro.os.shell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;

public class CommandImpl
    extends Command
{
    private Shell       shell;
    private String      string;
    private InputStream in;
    private PrintStream out;
    private PrintStream err;
    private String[]    args;
    private String      program;
    private boolean     fork;
    private boolean     exit;
    private boolean     force;
     
    private CommandImpl() {}
    public CommandImpl(Shell shell, String string, InputStream in, PrintStream out, PrintStream err, String[] args, String program, boolean fork, boolean exit, boolean force) 
    {
        this.shell      = shell;
        this.string     = string;
        this.in         = in;
        this.out        = out;
        this.err        = err;
        // The array is copied here and again in getArgs, so neither the caller's array nor a
        // returned one can change the stored arguments.
        this.args       = (String[])args.clone();
        this.program    = program;
        this.fork       = fork;
        this.exit       = exit;
        this.force      = force;
    }

    protected Shell getShell() { return shell; }
    
    public String   getProgram() 
    { 
        return program;
    }
    
    public String[] getArgs()    
    { 
        return (String[])args.clone();
    }
    
    public boolean  fork()     
    { 
        return fork;
    }
    
    public InputStream getIn()   { return in; }
    public PrintStream getOut()  { return out; }
    public PrintStream getErr()  { return err; }
    
    public boolean isExit() 
    { 
        return exit;
    }
    
    public boolean forceCurrentThread() 
    {
        return force;
    }
    
    public String toString() 
    { 
        // The command text as the parser rebuilt it, with tokens joined by single spaces.
        return string; 
    }
    
    protected Class resolveClass(String program) 
        throws ClassNotFoundException
    {
        try {
            return super.resolveClass(program);
        } catch (ClassNotFoundException cnfe) {
            Shell s = getShell();
            
            if (s == null) throw cnfe;

            String path = s.getEnv("shell.class.path.path");
            
            if (path == null) throw cnfe;
            
            // Entries are package prefixes. With path "a.b:c" on a system whose separator is ':',
            // program Foo tries a.b.Foo, then c.Foo; the first that loads is returned.
            StringTokenizer tok = new StringTokenizer(path, File.pathSeparator);
            
            while (tok.hasMoreTokens()) {
                try {
                    return Class.forName(tok.nextToken() + "." + program);
                } catch (ClassNotFoundException ignore) {}
            }
            
            // No prefix matched, so the failure from the plain lookup is thrown.
            throw cnfe;
        }
    }
        
    protected File resolveExecutable(String program) 
        throws FileNotFoundException
    {
        Shell s = getShell();
        
        // A shell must be set here, because its shell.pwd is the base for relative names.
        File curdir = new File(s.getEnv("shell.pwd"));

        File f = new File(program);

        // missing or relative paths are resolved against the shell's working directory
        if (!f.exists() || !f.isAbsolute())
        {
        	f = new File(curdir, program);
        }

        // A regular file found this way is returned before any shell.path entry is searched.
        if (f.exists() && f.isFile())
            return f;
            
        String path = s.getEnv("shell.path");
        
        if (path == null) throw new FileNotFoundException(program);
        
        StringTokenizer tok = new StringTokenizer(path, File.pathSeparator);
        
        // Directories in shell.path are tried in order; when they run out, FileNotFoundException
        // is thrown with the bare program name.
        do {
            if (!tok.hasMoreTokens()) throw new FileNotFoundException(program);
            
            f = new File(tok.nextToken(), program);
        } while (!f.exists() || !f.isFile());
        
        return f;
    }
}

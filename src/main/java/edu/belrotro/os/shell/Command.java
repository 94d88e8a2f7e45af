/*
 * Runs one parsed shell command on its own streams. The program name is first looked up as a Java
 * class whose static main(String[]) is invoked; failing that, it is looked up as an executable
 * file started through NewRuntime. Subclasses supply the name, arguments, streams and shell, and
 * may widen both lookups. run swaps the command's streams into NewSystem for the call and puts the
 * previous ones back afterwards.
 */
package edu.belrotro.os.shell;

import edu.belrotro.system.NewRuntime;
import edu.belrotro.system.NewSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Command 
    implements Runnable
{
    private static final String MAIN = "main";
    /**
     * Parameter list of the main method being looked up: a single String array.
     */
    private static final Class[] ARGS = new Class[] { String[].class };

    protected abstract Shell getShell();
    
    public abstract String          getProgram();
    public abstract String[]        getArgs();
    public abstract boolean         fork();
    protected abstract InputStream  getIn();
    protected abstract PrintStream  getOut();
    protected abstract PrintStream  getErr();
    public abstract boolean         isExit();
    public abstract boolean         forceCurrentThread();
    
    /**
     * Follows run's lookup order without running anything: true if the name loads as a class or
     * names an existing regular file.
     */
    public boolean isResolved() 
    {
        try {
            resolveClass(getProgram());
            return true;
        } catch (ClassNotFoundException cnfe) { 
            try {
                resolveExecutable(getProgram());
                return true;
            } catch (FileNotFoundException fnfe) { 
                return false; 
            }
        }
    }
    
    protected Class resolveClass(String program) 
        throws ClassNotFoundException
    {
        ClassLoader cl = getClass().getClassLoader();
        // A null loader means this class came from the bootstrap loader, so the system loader is
        // used instead.
        if (cl == null) cl = ClassLoader.getSystemClassLoader();
        return cl.loadClass(program);
    }
        
    protected File resolveExecutable(String program) 
        throws FileNotFoundException
    {
        File f = new File(program);
        // Directories and missing paths both fail, so a folder with the program's name is not
        // taken for an executable.
        if (f.exists() && f.isFile())
            return f;
            
        throw new FileNotFoundException(program);
    }
        
    public void run()
    {
        // Saved so the finally block can restore the caller's streams whatever the command does.
        PrintStream oldErr = NewSystem.getErr();
        PrintStream oldOut = NewSystem.getOut();
        InputStream oldIn  = NewSystem.getIn();
        
        try 
        {
            NewSystem.setIn (getIn());
            NewSystem.setOut(getOut());
            NewSystem.setErr(getErr());
            
            try {
                Class  clazz = resolveClass(getProgram());
                Method meth  = clazz.getMethod(MAIN, ARGS);
                
                // main is called statically, with the argument array as its single parameter; an
                // exception from main arrives wrapped in InvocationTargetException.
                meth.invoke(null, new Object[] { getArgs() });
            } catch (ClassNotFoundException cnfe) {
                try {
                    File file = resolveExecutable(getProgram());
                    
                    // For args {"a","b"} this builds {path, "a", "b"}: the file's canonical path
                    // followed by the arguments.
                    String[] argv = new String[getArgs().length + 1];
                    
                    argv[0] = file.getCanonicalPath();
                    
                    NewSystem.arraycopy(getArgs(), 0, argv, 1, argv.length - 1);
                    
                    // The process starts in the shell's shell.pwd directory, with null passed as
                    // its environment.
                    NewRuntime.getRuntime().exec(argv, null, new File(ShellImpl.getShell().getEnv("shell.pwd")));
                } catch (FileNotFoundException fnfe) {
                    // Neither lookup worked, so both failures are reported, the class failure
                    // first.
                    getShell().handleThrowable(cnfe);
                    getShell().handleThrowable(fnfe);
                }
            } catch (InvocationTargetException ite) {
                // What main throws is reported; a killed thread dies quietly.
                if (!(ite.getTargetException() instanceof ThreadDeath)) getShell().handleThrowable(ite.getTargetException());
            } finally {
                // Runs also when main cannot be found or called; the catch below then reports it.
                // A stream is closed only when the command's line opened it, so the shell's own
                // streams stay open: `2>1` and `>2` hand on NewSystem's, and the first stage reads
                // the shell's input.
                if (NewSystem.getErr() != oldErr && getErr() != NewSystem.out) NewSystem.getErr().close();
                
                NewSystem.setErr(oldErr);
                
                if (NewSystem.getOut() != oldOut && getOut() != NewSystem.err) NewSystem.getOut().close();
                
                NewSystem.setOut(oldOut);
                
                if (NewSystem.getIn() != oldIn && getIn() != getShell().getIn()) NewSystem.getIn().close();
                
                NewSystem.setIn(oldIn);
            }
        } catch (Throwable t) {
            Shell s = getShell();
            
            // Without a shell to report to, the stack trace goes to NewSystem.err.
            if (s == null)
                t.printStackTrace(NewSystem.err);
            else
                s.handleThrowable(t);
        }
    }
}

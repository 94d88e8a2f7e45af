/*
 * Starts the shell. System's standard streams are pointed at NewSystem's, a ShellFactoryImpl is
 * registered under Shell's default factory name, and Shell.main is then called with no arguments.
 * An exception thrown in any of these steps is printed to NewSystem.out.
 */
package edu.belrotro.os;

import edu.belrotro.os.shell.Shell;
import edu.belrotro.os.shell.ShellFactory;
import edu.belrotro.os.shell.ShellFactoryImpl;
import edu.belrotro.system.NewSystem;
import edu.belrotro.util.Strings;

public final class SystemStartup 
{
    public static final String STARTUP_SCRIPT = Strings.replace(SystemStartup.class.getName(), ".", "/") + ".js";
    public static final String STARTUP_CMD = "startup";
    
    public static void main(String[] args) 
    {
        try 
        {
            // Commands read and print through System, so it gets NewSystem's per-group streams.
            System.setIn(NewSystem.in);
            System.setOut(NewSystem.out);
            System.setErr(NewSystem.err);
            
            // Registered before Shell.main is called, so the factory is in place when the shell
            // starts.
            ShellFactory.registerFactory(Shell.DEFAULT_SHELL_FACTORY, new ShellFactoryImpl());
        
            Shell.main(new String[0]);
            
        } catch (Exception e) { e.printStackTrace(NewSystem.out); }
    }
}

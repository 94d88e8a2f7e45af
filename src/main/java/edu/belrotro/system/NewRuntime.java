package edu.belrotro.system;

public class NewRuntime extends OldRuntime {

    private static NewRuntime runtime = new NewRuntime();
   
    private NewRuntime() {}
    
    public static OldRuntime getRuntime() {
	return runtime;
    }
    
    public void exit(int status) {
     
        // The security check comes first, so a refused exit throws before any thread group is
        // killed.
        NewSystem.getSecurityManager().checkExit(status);
        
        /** Exiting kills the caller's system thread group rather than the whole VM */
        ThreadManager.getManager().killSystemThreadGroup(SystemThreadGroup.currentSystemThreadGroup(), false);
    }
    
}

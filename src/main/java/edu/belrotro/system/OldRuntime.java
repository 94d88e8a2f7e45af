package edu.belrotro.system;

import java.io.File;
import java.io.IOException;

/**
 * The VM's own Runtime as it was before NewRuntime.
 */
public class OldRuntime {

    protected OldRuntime() {}
    
    public void exit(int status) {
        Runtime.getRuntime().exit(status);
    }
    
    public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
        return Runtime.getRuntime().exec(cmdarray, envp, dir);
    }
    
}

package edu.belrotro.system;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * The VM's own System as it was before NewSystem. The console's streams are kept here, so they
 * stay known after the start hands NewSystem's streams to System.
 */
public abstract class OldSystem {
    
    private static InputStream in;
    
    private static PrintStream out;
    
    private static Properties initialProperties;
    
    protected static synchronized void initializeOldSystemClass() {
        if (in == null) {
            in = System.in;
            out = System.out;
            initialProperties = (Properties) System.getProperties().clone();
        }
    }
    
    public static InputStream getIn() {
        return in;
    }
    
    public static PrintStream getOut() {
        return out;
    }
    
    public static SecurityManager getSecurityManager() {
        return System.getSecurityManager();
    }
    
    public static Properties getProperties() {
        return System.getProperties();
    }
    
    /**
     * A fresh copy of the properties as they were when this class was initialized.
     */
    public static Properties initProperties() {
        return (Properties) initialProperties.clone();
    }
    
    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
    
    protected static OutputStream getNullOutputStream() {
        return new OutputStream() {
            public void write(int b) {}
        };
    }
    
    protected static InputStream getNullInputStream() {
        return new InputStream() {
            public int read() {
                return -1;
            }
        };
    }
    
}

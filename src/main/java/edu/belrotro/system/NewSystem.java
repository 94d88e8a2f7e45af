/*
 * Stands in for the platform's System class by routing standard streams, properties and the
 * security manager through wrapper objects that keep one value per system thread group, plus a
 * default value. The static initializer runs initializeNewSystemClass, which copies the platform's
 * current streams, security manager and properties into those wrappers. Each setter checks a
 * permission on the wrapper security manager before it changes the value that the caller's group
 * sees. registerSystemThreadGroup gives a new group its parent's streams and properties.
 */
package edu.belrotro.system;

import java.io.InputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Properties;
import java.util.PropertyPermission;

import sun.misc.VM;

public abstract class NewSystem extends OldSystem {
    
    /**
     * These fields stay the same objects for the life of the class, because setOut, setErr and
     * setIn change what the wrappers delegate to and not the fields themselves.
     */
    public static final PrintStream out = new SystemPrintStream(new PrintStream(getNullOutputStream()));

    public static final PrintStream err = new SystemPrintStream(new PrintStream(getNullOutputStream()));

    public static final InputStream in = new SystemInputStream(getNullInputStream());
    
    private static final Permission IO_PERMISSION = new RuntimePermission("setIO");
    
    private static final Permission SECURITY_MANAGER_PERMISSION = new RuntimePermission("setSecurityManager");
    
    private static final SecurityManager security = new SystemSecurityManager(null);
    
    private static final Properties props = new SystemProperties(null);
    
    private static boolean initialized = false;

    /**
     * True when the class was initialized before the VM finished booting, as set in
     * initializeNewSystemClass.
     */
    private static boolean issystem;
    
    static {
        if (!initialized) initializeNewSystemClass();
    }
    
    private static void checkIO() {
        security.checkPermission(IO_PERMISSION);
    }
    
    public static void exit(int status) throws SecurityException {
	NewRuntime.getRuntime().exit(status);
    }
    
    public static Properties getProperties() throws SecurityException {
        security.checkPropertiesAccess();
        return ((SystemProperties) props).getProperties();
    }
    
    /**
     * Null and empty keys are rejected before the permission check, so those calls fail with these
     * exceptions even where access would be denied.
     */
    public static String getProperty(String key) throws SecurityException, NullPointerException, IllegalArgumentException {
        if (key == null) throw new NullPointerException("key can't be null");
        if (key.equals("")) throw new IllegalArgumentException("key can't be empty");
        security.checkPropertyAccess(key);
        return props.getProperty(key);
    }
    
    public static String getProperty(String key, String def) throws SecurityException, NullPointerException, IllegalArgumentException {
        if (key == null) throw new NullPointerException("key can't be null");
        if (key.equals("")) throw new IllegalArgumentException("key can't be empty");
        security.checkPropertyAccess(key);
        return props.getProperty(key, def);
    }
    
    public static SecurityManager getSecurityManager() {
        return security;
    }
    
    public static void setErr(PrintStream err) throws SecurityException {
        checkIO();
        ((SystemPrintStream) NewSystem.err).setStream(err);
    }
        
    public static void setIn(InputStream in) throws SecurityException {
        checkIO();
        ((SystemInputStream) NewSystem.in).setStream(in);
    }
     
    public static void setOut(PrintStream out) throws SecurityException {
        checkIO();
        ((SystemPrintStream) NewSystem.out).setStream(out);
    }
    
    public static void setProperties(Properties props) throws SecurityException {
        security.checkPropertiesAccess();
        ((SystemProperties) NewSystem.props).setProperties(props);
    }
    
    public static String setProperty(String key, String value) throws SecurityException, NullPointerException, IllegalArgumentException {
        // Unlike getProperty, this method has no explicit key check, so a null or empty key fails
        // when the PropertyPermission is built.
        security.checkPermission(new PropertyPermission(key, "write"));
        return (String) props.setProperty(key, value);
    }
       
    public static void setSecurityManager(SecurityManager s) throws SecurityException {
        security.checkPermission(SECURITY_MANAGER_PERMISSION);
        ((SystemSecurityManager) security).setSecurityManager(s);
    }
    
    public static PrintStream getOut() {
        return ((SystemPrintStream) out).getStream();
    }
    
    public static PrintStream getErr() {
        return ((SystemPrintStream) err).getStream();
    }
    
    public static InputStream getIn() {
        return ((SystemInputStream) in).getStream();
    }
    
    public static boolean isSystem() {
        return issystem;
    }
    
    public synchronized static void initializeNewSystemClass() {
        if (!initialized) {
            issystem = !VM.isBooted();
            // The platform's System has to be set up before its streams, security manager and
            // properties can be copied into the wrappers below.
            initializeOldSystemClass();
            ((SystemInputStream) in).setStream(System.in);
            ((SystemPrintStream) out).setStream(System.out);
            ((SystemPrintStream) err).setStream(System.err);
            ((SystemSecurityManager) security).setSecurityManager(OldSystem.getSecurityManager());
            ((SystemProperties) props).setProperties(OldSystem.getProperties());
            // This is set only after every wrapper is filled, and because the method is
            // synchronized, a second caller waits here and then skips the block.
            initialized = true;
        }

    }
    
    /**
     * A new group starts with its parent's stream objects, or the defaults for a top-level group,
     * and with properties that fall back on the parent's, so redirecting the child leaves the
     * parent unchanged.
     */
    protected static void registerSystemThreadGroup(SystemThreadGroup stg) {
        
        ((SystemPrintStream) out).setDefaultStream(stg);
        ((SystemPrintStream) err).setDefaultStream(stg);
        ((SystemInputStream) in).setDefaultStream(stg);
        ((SystemProperties) props).setDefaultProperties(stg);
    }

}

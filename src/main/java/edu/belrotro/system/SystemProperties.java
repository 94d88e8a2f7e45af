/*
 * Keeps a separate Properties object for each system thread group, plus a default used when the
 * caller is in no group. Each overridden method first resolves the caller's object through
 * getProperties and then delegates to it.
 */
package edu.belrotro.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SystemProperties extends Properties {
    
    private Properties defaultProperties;
    
    private Map properties;
    
    private SystemProperties() {}
    
    public SystemProperties(Properties p) {
        defaultProperties = p;
        properties = Collections.synchronizedMap(new HashMap());
    }
    
    public synchronized Object setProperty(String key, String value) {
        return getProperties().setProperty(key, value);
    }

    public synchronized void load(InputStream inStream) throws IOException {
        getProperties().load(inStream);
    }
    
    public synchronized void save(OutputStream out, String header) {
        getProperties().save(out, header);
    }
    
    public synchronized void store(OutputStream out, String header) throws IOException {
        getProperties().store(out, header);
    }
    
    public String getProperty(String key) {
        return getProperties().getProperty(key);
    }
    
    public String getProperty(String key, String defaultValue) {
        return getProperties().getProperty(key, defaultValue);
    }
    

    public Enumeration propertyNames() {
        return getProperties().propertyNames();
    }
    
    public void list(PrintStream out) {
        getProperties().list(out);
    }
    
    public void list(PrintWriter out) {
        getProperties().list(out);
    }
    
    /**
     * A null argument resets rather than clears: outside any group NewSystem.initProperties
     * rebuilds the default, and inside a group a fresh layer over the parent's properties replaces
     * the group's entry.
     */
    public void setProperties(Properties p) {
        
        SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();

        if (p == null) {
            setDefaultProperties(cstg);
        } else if (cstg == null) {
            defaultProperties = p;
        } else {
            properties.put(cstg, p);
        }
    }
    
    public Properties getProperties() {
        
        SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();

        if (cstg == null) {
            return defaultProperties;
        } else {
            // This is null when the group has no entry, since nothing here creates one on demand.
            return (Properties) properties.get(cstg);
        }
    }

    protected void setDefaultProperties(SystemThreadGroup stg) {

        if (stg == null) {
           defaultProperties = NewSystem.initProperties();
        } else {
            SystemThreadGroup p = stg.getParentSystemThreadGroup();
            if (p == null) {
                // new Properties(defaults) keeps the parent as a lookup fallback while writes go
                // only to the new layer. For example, if the default maps a key to A and the child
                // then sets it to B, the child reads B and the parent still reads A.
                properties.put(stg, new Properties(defaultProperties));
            } else {
                properties.put(stg, new Properties((Properties) properties.get(p)));
            }
        }
    }

   
    
}

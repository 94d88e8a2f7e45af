/*
 * Routes each read to an input stream chosen by the calling thread's system thread group, so code
 * in different groups reading through one wrapper can get different sources. setStream installs a
 * stream for the current group, or the default when the caller is outside any group.
 * setDefaultStream gives a new group its parent group's stream. Every read, available and close
 * call looks the stream up again through getStream.
 */
package edu.belrotro.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads from a stream chosen per caller's system thread group, or defaultStream outside any
 * group.
 */
public class SystemInputStream extends InputStream {
    
    InputStream defaultStream;
    Map inputStreams;
    
    public SystemInputStream(InputStream defaultStream) {
        this.defaultStream = defaultStream;
        // Synchronized because groups put and read their entries from their own threads; the keys
        // are system thread groups and the values are their streams.
        inputStreams = Collections.synchronizedMap(new HashMap());
    }
    
    protected void setStream(InputStream stream) {
        
        // Installing the wrapper into itself would make every read call back into itself.
        if (stream == this) return;
        
        SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();
        if (cstg == null) {
            defaultStream = stream;
        } else {
            inputStreams.put(cstg, stream);
        }
    }
    
    public InputStream getStream() {
        
        SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();
        if (cstg == null) {
            return defaultStream;
        } else {
            return (InputStream) inputStreams.get(cstg);
        }
    }
    
    public int read() throws IOException {
        return getStream().read();
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        return getStream().read(b, off, len);
    }
    
    public int available() throws IOException {
        return getStream().available();
    }
    
    public void close() throws IOException {
        getStream().close();
    }
    
    /**
     * Gives stg the stream of its parent group, or defaultStream when stg has no parent group, and
     * returns that stream; a parent with no entry passes on null.
     */
    protected InputStream setDefaultStream(SystemThreadGroup stg) {
        
        InputStream inputStream;
        
        SystemThreadGroup p = stg.getParentSystemThreadGroup();
        
        if (p == null) {
            inputStream = defaultStream;
        } else {
            inputStream = (InputStream) inputStreams.get(p);
        }
        
        inputStreams.put(stg, inputStream);
        
        return inputStream;
    }
    
}

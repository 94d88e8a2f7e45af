/*
 * A PrintStream that forwards each write, flush and close to a stream chosen for the caller's
 * system thread group, or to a default stream when the caller is in no group. NewSystem redirects
 * it through setStream and registers new groups through setDefaultStream.
 */
package edu.belrotro.system;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SystemPrintStream extends PrintStream {
    
    PrintStream defaultStream;
    Map printStreams;
    
    public SystemPrintStream(PrintStream defaultStream) {
        super(defaultStream);
        this.defaultStream = defaultStream;
        printStreams = Collections.synchronizedMap(new HashMap());
    }
    
    protected void setStream(PrintStream stream) {
        
        // Storing the wrapper as its own target would make each write call back into itself
        // without end.
        if (stream == this) return;
               
        SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();
        if (cstg == null) {
            defaultStream = stream;
        } else {
            printStreams.put(cstg, stream);
        }
    }
    
    public PrintStream getStream() {
       
        SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();
        if (cstg == null) {
            return defaultStream;
        } else {
            // This yields null for a group that was never registered or whose entry resetStream
            // has removed.
            return (PrintStream) printStreams.get(cstg);
        }
        
    }
    
    protected void resetStream(SystemThreadGroup stg) {
        if (stg != null) printStreams.remove(stg);
    }
    
    public void flush() {
        getStream().flush();
    }
    
    public void close() {
        getStream().close();
    }
    
    public boolean checkError() {
        return getStream().checkError();
    }
    
    public void write(int b) {
        getStream().write(b);
    }
    
    public void write(byte[] b) throws IOException {
        getStream().write(b);
    }
    
    public void write(byte[] buf, int off, int len) {
        getStream().write(buf, off, len);
    }
   
    protected PrintStream setDefaultStream(SystemThreadGroup stg) {

        PrintStream printStream;

        // For example, a child of group G is given the same stream object that G maps to, while a
        // top-level group is given defaultStream.
        SystemThreadGroup p = stg.getParentSystemThreadGroup();

        if (p == null) {
            printStream = defaultStream;
        } else {
            printStream = (PrintStream) printStreams.get(p);
        }

        printStreams.put(stg, printStream);

        return printStream;
   
    }

    
}

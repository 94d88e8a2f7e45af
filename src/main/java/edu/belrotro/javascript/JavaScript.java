package edu.belrotro.javascript;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;

public class JavaScript 
{
    /**
     * Script source collected from the constructors and append calls.
     */
    private StringBuffer s;
    
    public JavaScript() 
    { 
        this(""); 
    }
    
    public JavaScript(String s) 
    {
        // A null source is treated as empty.
        if (s == null) s = "";
        this.s = new StringBuffer(s);
    }
    
    public JavaScript(File f) 
        throws IOException
    { 
        this(); 
        InputStream in = new FileInputStream(f);
        try { append(in); } finally { in.close(); }
    }
    
    public JavaScript(InputStream in) 
        throws IOException
    { 
        this(); 
        append(in); 
    }
    
    /**
     * Reads lines until end of stream using the platform default charset. The stream is not closed
     * here.
     */
    public void append(InputStream in)
        throws IOException
    {
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        
        String line = r.readLine();
        
        while (line != null) 
        { 
            append(line + "\n"); 
            line = r.readLine(); 
        }
    }
    
    public String getSource()
    {
        return s.toString();
    }
    
    public void append(String s)
    {
        this.s.append(s);
    }
    
    public Object evaluate()
        throws JavaScriptException
    {
        return evaluate(getSource());
    }
    
    /**
     * Each call enters a fresh Context and builds a fresh standard scope, so no variables carry
     * over between evaluations.
     */
    public static Object evaluate(String s) 
        throws JavaScriptException
    {
        // Create and enter a Context. The Context stores information
        // about the execution environment of a script.
        Context cx = Context.enter();

        Object result = null;
        
        try 
        {
            // Initialize the standard objects (Object, Function, etc.)
            // This must be done before scripts can be executed. Returns
            // a scope object that we use in later calls.
            Scriptable scope = cx.initStandardObjects(null);
        
            // Evaluate the string.
            result = cx.evaluateString(scope, s, "<cmd>", 1, null);
        } 
        finally 
        {
            // Exit from the context.
            Context.exit();
        }
        
        return result;
    }
}

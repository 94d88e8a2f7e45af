/*
 * A shell input line, built up in pieces and parsed into commands.
 */
package edu.belrotro.os.shell;

public interface CommandLine 
{
    boolean isComplete();
    void append(String s);
    Command[] getCommands()
        throws Exception;
    String[] getUnresolved();
    boolean isExit();
}

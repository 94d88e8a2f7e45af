/*
 * Changes the shell's working directory, kept in shell.pwd, and goes to user.home when no argument
 * is given.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.Shell;
import edu.belrotro.os.shell.ShellImpl;

import java.io.File;
import java.io.IOException;

public class cd
{

	public static void main(String[] args)
	{
		Shell shell = ShellImpl.getShell();
		String dir = (args.length == 0 ? shell.getEnv("user.home") : args[0]);
		File f = new File(dir);
		if(!f.exists() || !f.isAbsolute()) f = new File(new File(ShellImpl.getShell().getEnv("shell.pwd")), dir);
		// Only an existing directory is accepted, and it is stored as its canonical path so that
		// .. and . segments don't build up in shell.pwd.
		if(!f.exists())
			System.err.println("No such file or directory: " + dir);
		else if(!f.isDirectory())
			System.err.println(dir + " is not a directory");
		else
			try { shell.setEnv("shell.pwd", f.getCanonicalPath());	}
			catch (IOException ioe) { shell.handleThrowable(ioe); }
	}

}

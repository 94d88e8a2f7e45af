/*
 * Copies each named file's bytes to standard out in argument order; a missing file or a directory
 * gets a message on standard error and the loop moves on to the next name.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.ShellImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class cat
{

	public static void main(String[] args)
	{
		File curdir = new File(ShellImpl.getShell().getEnv("shell.pwd"));
		for(int i=0; i < args.length; i++) {
			File f = new File(args[i]);
			// A relative name, or one that doesn't exist as given, is retried under the shell.pwd
			// directory.
			if(!f.exists() || !f.isAbsolute()) f = new File(curdir, args[i]);
			if(!f.exists()) {
				System.err.println("Couldn't find specified file: " + args[i]);
				continue;
			}
			if(f.isDirectory()) {
				System.err.println(args[i] + " is a directory");
				continue;
			}
			try {
				FileInputStream in = new FileInputStream(f);
				while(in.available() > 0) System.out.write(in.read());
				in.close();
			}
			catch(IOException ioe) { ShellImpl.getShell().handleThrowable(ioe); }
		}
	}

}

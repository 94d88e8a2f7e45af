package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.ShellImpl;
import edu.belrotro.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ls
{

	/**
	 * Lists the given directory, or shell.pwd when no argument is given.
	 */
	public static void main(String[] args)
	{
		//create a list to keep the strings
		//that represent files within the directory
		List strings = new ArrayList();

		//create an abstract representation of a file
		File dir;

		//if the user has not specified a dir
		//use present working directory
		//else list the user specified dir,
		//a relative one under the working directory
		if(args.length==0) {
			dir = new File(ShellImpl.getShell().getEnv("shell.pwd"));
		}
		else {
			dir = new File(args[0]);
			if(!dir.isAbsolute()) dir = new File(ShellImpl.getShell().getEnv("shell.pwd"), args[0]);
		}

		//put all the the files from the directory into an array
		File[] list = dir.listFiles();
		// listFiles returns null for a non-directory or an unreadable path.
		if(list == null) {
			System.err.println((args.length==0 ? dir.getPath() : args[0]) + " is not a directory");
			return;
		}

		//append a separator to the names of directories
		try {
			for(int i=0; i<list.length; i++) {
				if(list[i].isDirectory())
					strings.add(Strings.crop(list[i].getCanonicalPath()) + File.separator);
				else
					strings.add(Strings.crop(list[i].getCanonicalPath()));
			}
		}
		catch (IOException ioe) {
			ShellImpl.getShell().handleThrowable(ioe);
		}
		//if it is unknown that we have a user at the
		//console, just print out the list
		//else print out the list neatly.
		if(!ShellImpl.getShell().isUser()) {
			// Without a user at the console the raw File paths are printed one per line, without
			// the separator marks.
			for(int i=0; i<list.length; i++) {
				System.out.println(list[i]);
			}
		}
		else {
			System.out.print(Strings.format((String[]) strings.toArray(new String[0]), 80, 3));
		}

	}

}

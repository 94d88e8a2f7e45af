package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.ShellImpl;

import java.io.File;
import java.nio.file.Files;

public class rm
{

	public static void main(String[] args)
	{
		boolean recursive = false, force = false;
		int start = 0;
		// Leading arguments starting with "-" are options; a later "-" name is treated as a file.
		for(; args.length > start && args[start].startsWith("-"); start++) {
			//look at the option args for an f or an r
			//if there is an f in any of the args enable force removal
			if(args[start].indexOf('f') > 0) force = true;
			//if there is an r in any of the args enable recursive removal
			if(args[start].indexOf('r') > 0) recursive = true;
		}
		//with force, no complaint when no file is given
		boolean oneFile = force;
		//get the working directory
		File curdir = new File(ShellImpl.getShell().getEnv("shell.pwd"));
		//for each file that it is specified for removal
		for(int i=start; i<args.length; i++) {
			//signifies that we do have a file
			oneFile = true;
			File f = new File(args[i]);
			//resolve names that don't exist or are relative
			//against the working directory
			if(!f.exists() || !f.isAbsolute()) 
				f = new File(curdir, args[i]);
			//if the file does not exist there is nothing to delete
			if(!f.exists()) 
				System.err.println("No such file or directory: " + args[i]);
			//if f is a directory and recursive has not been given
			//do not attempt to delete since you must use -r on directories
			else if(f.isDirectory() && !recursive)
				System.err.println(args[i] + " is a directory");
			else if(!delete(f))
				System.err.println("Couldn't delete " + (f.isDirectory() ? "directory " : "file ") + args[i]);
		}
		if(!oneFile)
			System.err.println("You must specify a file to delete");
	}

	//a directory's contents go before it; a link is removed, not followed
	private static boolean delete(File f)
	{
		File[] list = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		for(int i=0; list != null && i<list.length; i++)
			delete(list[i]);
		return f.delete();
	}

}

/*
 * Copies files: with two arguments the first is copied to the second, and when the last argument
 * is an existing directory every other argument is copied into it. Relative names resolve under
 * shell.pwd, and copy errors print a stack trace.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.ShellImpl;
import edu.belrotro.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class cp
{

	
		public static void main(String[] args) {
			if(args.length < 2) {
				System.err.println("Huh?");
				return;
			}
			//relative names are taken under the working directory
			File curdir = new File(ShellImpl.getShell().getEnv("shell.pwd"));
			File dest = new File(args[args.length - 1]);
			if(!dest.isAbsolute()) dest = new File(curdir, args[args.length - 1]);
			if(dest.isDirectory()) {
				for(int i=0; i < args.length-1; i++) {
					File f = new File(args[i]);
					if(!f.isAbsolute()) f = new File(curdir, args[i]);
					// The name inside the destination directory comes from Strings.crop of the
					// source's absolute path.
					File d = new File(dest, Strings.crop(f.getAbsolutePath()));
					try {
						copy(f, d);
					}
					catch(IOException e) { e.printStackTrace(); }
				}
				return;
			}
			if(args.length > 2) {
				System.err.println("Last argument must be directory.");
				return;
			}
			File f = new File(args[0]);
			if(!f.isAbsolute()) f = new File(curdir, args[0]);
			try {
				copy(f, dest);
			}
			catch(IOException e) { e.printStackTrace(); }
		} 

		/**
		 * The nested finally blocks close the output and then the input, and the input is still
		 * closed when opening dest throws; data moves one byte per read.
		 */
		public static void copy(File f, File dest) throws IOException {
			InputStream in = new FileInputStream(f);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					for(int c = in.read(); c >= 0; c = in.read())
						out.write(c);
				}
				finally { out.close(); }
			}
			finally { in.close(); }
		}
	}

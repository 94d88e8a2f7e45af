/*
 * Prints the shell's working directory held in shell.pwd.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.ShellImpl;

public class pwd
{

	public static void main(String[] args)
	{
		System.out.println(ShellImpl.getShell().getEnv("shell.pwd"));
	}

}

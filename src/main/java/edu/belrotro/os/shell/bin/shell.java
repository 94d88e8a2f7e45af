/*
 * Starts a nested shell by passing its arguments straight to ShellImpl.main.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.ShellImpl;

public class shell
{

	public static void main(String[] args)
	{
		ShellImpl.main(args);
	}

}

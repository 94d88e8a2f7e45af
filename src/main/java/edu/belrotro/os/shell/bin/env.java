/*
 * Two or more arguments set variable args[0] to args[1]; fewer print the shell environment list.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.os.shell.Shell;
import edu.belrotro.util.Strings;

public class env
{

	public static void main(String[] args)
	{
		if(args.length>1) 
			Shell.getShell().setEnv(Strings.valueOf(args[0]), Strings.valueOf(args[1]));
		else
			Shell.getShell().getEnv().list(System.out);

	}

}

package edu.belrotro.os.shell.bin;

/**
 * This is a class that displays whatever you type
 * onto standard out.
 *
 */
public class echo
{

	/**
	 * Method main, ahh main...everyones favorite
	 * method. 
	 *
	 *@param args.....this is an array of strings that
	 *are what the user types after "echo"
	 *
	 */
	public static void main(String[] args)
	{
		//If the user has typed "echo" and pressed enter
		//without entering anything else, we don't want
		//to display <null>...instead we want to process
		//as an empty string.
		String out = (args.length==0?"":args[0]);
		//System out prints to the console (one of the standard
		//streams),  print() just prints w/o a carraige return
		//(unlike println)...only the first argument is printed.
		System.out.print(out);
	}

}

package edu.belrotro.os.shell.bin;

/**
 * This is a class that just lets a user exit the
 * prompt
 *
 */
public class exit
{
	/**
	 * Method main, ahh main...everyones favorite
	 * method. 
	 *
	 *@param args...This method is empty on purpose		
	 *	
	 */	
	public static void main(String[] args) {
	}
}

/*
 * Stops a thread, thread group or system thread group chosen by an id that ps assigned, so ps must
 * have run and listed the target first. Every argument but the last is an option string, and the
 * last must parse as a long id.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.system.SystemThreadGroup;
import edu.belrotro.system.ThreadManager;

public class kill
{
	public static void main(String[] args)
	{
		//first check is that kill has something to kill
		if(args.length == 0) {
			System.err.println("Kill what?");
			return;
		}

		//reset type and reset the typecount
		char type = 't';
		int typeCount = 0;
		boolean recursive = false;

		//now go through the option args and check for the type and recursion flags
		for(int i=0; i<args.length-1; i++) {
			// Letters are searched anywhere in each option, with no dash needed, so "-tr" gives
			// type t plus recursion; two type letters, even in one option such as "-ts", count
			// twice and are rejected.
			if( args[i].indexOf('t') >= 0) { typeCount++; type = 't'; }
			if( args[i].indexOf('s') >= 0) { typeCount++; type = 's'; }
			if( args[i].indexOf('g') >= 0) { typeCount++; type = 'g'; }
			if( args[i].indexOf('r') >= 0) { recursive = true; }
		}

		if(typeCount > 1) {
			System.err.println("Cannot specify more than one type");
			return;
		}

		long id = 0;
		try { id = Long.parseLong(args[args.length - 1]); }
		catch(Exception e) { System.err.println("Must provide id"); return; }

		switch(type) {
			case 'g': ThreadGroup tg = ps.getThreadGroup(id);
				if(tg == null) { System.out.println("Non existent ThreadGroup"); return; }
				ThreadManager.getManager().killThreadGroup(tg, recursive);
				break;
			case 's': SystemThreadGroup stg = ps.getSystemThreadGroup(id);
				if(stg == null) { System.out.println("Non existent SystemThreadGroup"); return; }
				ThreadManager.getManager().killSystemThreadGroup(stg, recursive);
				break;
			// A plain thread takes no recursive flag; only the thread itself goes to killThread.
			case 't': Thread thread = ps.getThread(id);
				if(thread == null) { System.out.println("Non existent Thread"); return; }
				ThreadManager.getManager().killThread(thread);
				break;
		}
	}

}

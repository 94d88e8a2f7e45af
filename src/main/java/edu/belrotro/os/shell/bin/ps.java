/*
 * Lists threads with numeric ids that kill looks up through the static getters. Ids come from one
 * counter shared by threads, groups and system groups, and the paired maps (object to id, id to
 * object) persist across runs of main. Each run first prints known live threads and drops dead
 * ones, then gives ids to threads Thread.enumerate finds that are new, printing the id and name of
 * thread, group and system group separated by tabs.
 */
package edu.belrotro.os.shell.bin;

import edu.belrotro.system.SystemThreadGroup;

import java.util.HashMap;

public class ps
{
	private static HashMap threadIds = new HashMap();
	private static HashMap groupIds = new HashMap();
	private static HashMap systemGroupIds = new HashMap();
	private static HashMap threadsById = new HashMap();
	private static HashMap groupsById = new HashMap();
	private static HashMap systemGroupsById = new HashMap();
	private static long id = 0; 

	public static void main(String[] args)
	{

		//the threads already known
		Thread[] threads = (Thread[])threadIds.keySet().toArray(new Thread[0]);

		//print the known threads that are still alive, forget the dead ones
		for(int i=0; i<threads.length; i++) {		
			if(threads[i].isAlive()) {
				System.out.print(threadIds.get(threads[i]) + "\t" + threads[i].getName() + "\t");
				ThreadGroup tg = threads[i].getThreadGroup();
				if(tg == null) {
					System.out.println();
					continue;
				}
				System.out.print(groupIds.get(tg) + "\t" + tg.getName() + "\t");
				SystemThreadGroup stg = SystemThreadGroup.getSystemThreadGroup(threads[i]);
				if(stg == null) {
					System.out.println();
					continue;
				}
				System.out.println(systemGroupIds.get(stg) + "\t" + stg.getName());
			}
			else {
				// threadsById is cleared first because its key is read from threadIds, which the
				// next line empties.
				threadsById.remove(threadIds.get(threads[i]));
				threadIds.remove(threads[i]);
			}
		}

		//now add in any new threads as well
		threads = new Thread[1000];
		// Thread.enumerate fills at most 1000 slots and leaves the rest null, and the first null
		// ends the loop below.
		Thread.enumerate(threads);
		for(int i=0; i < threads.length && threads[i] != null; i++) {
			if(!threadIds.containsKey(threads[i])) {
				Long key = new Long(id++);
				threadsById.put(key, threads[i]);
				threadIds.put(threads[i], key);
				System.out.print(threadIds.get(threads[i]) + "\t" + threads[i].getName() + "\t");
				
				ThreadGroup tg = threads[i].getThreadGroup();
				if(tg == null) { 
					System.out.println();
					continue;
				}
				// When the system group is a different group, a new thread takes id n, its group
				// n+1 and its system group n+2; a group met again through another thread gets a
				// fresh id.
				key = new Long(id++);	
				groupsById.put(key, tg);
				groupIds.put(tg, key);
				System.out.print(groupIds.get(tg) + "\t" + tg.getName() + "\t");
				SystemThreadGroup stg = SystemThreadGroup.getSystemThreadGroup(threads[i]);
				if(stg == null)	{
					System.out.println();
					continue;
				}
				
				//a system group that is the thread's own group shares its id
				if(stg != tg) key = new Long(id++);
				systemGroupsById.put(key, stg);
				systemGroupIds.put(stg, key);

				System.out.println(systemGroupIds.get(stg) + "\t" + stg.getName());
			}
		}
	}

	public static SystemThreadGroup getSystemThreadGroup(long id) {
		return (SystemThreadGroup)systemGroupsById.get(new Long(id));
	}

	public static ThreadGroup getThreadGroup(long id) {
		return (ThreadGroup)groupsById.get(new Long(id));
	}

	public static Thread getThread(long id) {
		return (Thread)threadsById.get(new Long(id));
	}

}

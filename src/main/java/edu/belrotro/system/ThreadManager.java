package edu.belrotro.system;

/**
 * This class implements killer methods for threads, thread groups, system thread groups, and 
 * external processes. Threads are killed by repeatedly calling <code>stop()</code> while the 
 * respective thread is still alive.
 * 
 * @see NewSystem
 * @see SystemThreadGroup
 * @see Thread#stop()
 */
public class ThreadManager {

	/** the single thread manager */
	private static ThreadManager manager = new ThreadManager();
	
	/** prevent instantiation */
	private ThreadManager() {}
	
	/**
	 * Accessor the thread manager object.
	 * @return the thread manager object
	 */
	public static ThreadManager getManager() {
		// Created once at class initialization; it holds no state.
		return manager;
	}
	
	/**
	 * Kills a system-level thread group and, optionally, its child system-level thread 
	 * groups as well.
	 * @param stg the system-level thread group to kill
	 * @param recursive if <code>false</code>, this method will not kill any child 
	 * system-level thread groups, otherwise all child thread groups are killed 
	 * before this one.
	 * 
	 * @throws NullPointerException if <code>stg</code> is <code>null</code>.
	 */
	public void killSystemThreadGroup(SystemThreadGroup stg, boolean recursive) throws SecurityException {
		// The recursive path kills every descendant group, system-level or not, before stg's own
		// threads. The other path kills stg's threads first and does not descend into nested
		// system thread groups.
		if (recursive)
			killThreadGroup(stg, true);
		else
			killSystemThreadGroup0(stg, true);
	}
	
	/**
	 * Helper method for killSystemThreadGroup.
	 * @param tg the thread group to kill
	 * @param wantSystem whether <code>tg</code> must be a system thread group to be killed
	 * @return true if the kind of this thread group matched <code>wantSystem</code> and it was killed
	 */
	private boolean killSystemThreadGroup0(ThreadGroup tg, boolean wantSystem) throws SecurityException {
		// continue only if the kind of thread group matches; children are entered only if they are not system thread groups
		if ((tg instanceof SystemThreadGroup) == wantSystem) {
			// kill all threads in this thread group
			killThreadGroup(tg, false);
			// kill all child thread groups that are not system thread groups
			int numGroups; int killed;
			// Repeats until a pass finds no non-system child group. Each one killed is destroyed,
			// so it is not found again.
			do {
				killed = 0;
				// activeGroupCount and enumerate cover all descendants, not only direct children.
				// The count is an estimate, so unfilled slots stay null.
				numGroups = tg.activeGroupCount();
				ThreadGroup[] groups = new ThreadGroup[numGroups];
				tg.enumerate(groups);
				for (int i = 0; i < numGroups; i++)
					if (groups[i] != null && killSystemThreadGroup0(groups[i], false))
						killed++;
			} while (killed > 0);
			// A group that is not a daemon outlives its threads until it is destroyed.
			if (!wantSystem && !tg.isDestroyed()) tg.destroy();
			return true;
		}
		return false;
	}
	
	/**
	 * Kills all the active threads in the given thread group, and, optionally, recursively 
	 * kills all child thread groups including threads.
	 * @param tg the thread group to kill
	 * @param recursive if <code>false</code>, this method will not kill any child 
	 * thread groups, otherwise all child thread groups are killed before this thread 
	 * group.
	 */
	public void killThreadGroup(ThreadGroup tg, boolean recursive) throws SecurityException {
		// process child thread groups
		int numGroups;
		if (recursive) {
			numGroups = tg.activeGroupCount();
			while (numGroups > 0) {
				ThreadGroup[] groups = new ThreadGroup[numGroups];
				tg.enumerate(groups);
				for (int i = 0; i < numGroups; i++)
					if (groups[i] != null) {
						killThreadGroup(groups[i], true);
						// A group that is not a daemon outlives its threads until it is destroyed.
						if (!groups[i].isDestroyed()) groups[i].destroy();
					}
				// Recounted after each pass because threads being stopped may create new groups.
				numGroups = tg.activeGroupCount();
			}
		}
		// kill all the threads
		int numThreads = tg.activeCount();
		// activeCount also counts threads in subgroups. The loop goes on while live threads are
		// found, since stopped threads may not have died yet or new ones may have started.
		while (numThreads > 0) {
			Thread[] threads = new Thread[numThreads];
			tg.enumerate(threads);
			for (int i = 0; i < threads.length; i++)
				if (threads[i] != null)
					killThread(threads[i]);
			// Only the live threads that enumerate finds are counted: a thread stopped while it
			// leaves its group can stay in activeCount for good.
			numThreads = tg.enumerate(new Thread[tg.activeCount()]);
		}
	}
	
	/**
	 * Kill the given thread.
	 * @param t the thread to kill
	 */
	public void killThread(Thread t) throws SecurityException {
		// kill the thread until it dies
		while (t.isAlive())
			t.stop();
	}
	
	/**
	 * Kills an external process.
	 * @param p the process to kill
	 */
	public void killProcess(Process p) throws SecurityException {
		// destroy returns without waiting for the process to exit.
		p.destroy();
	}
	
}

package edu.belrotro.system;

/**
 * A system-level thread group represents a set of threads. In addition, a thread 
 * group can also include other system-level thread groups. The system-level thread 
 * groups form a tree in which each group knows its nearest system-level ancestor.
 * 
 * <p>Use {@link SystemThreadGroupLocal} for <code>SystemThreadGroup</code>-specific 
 * values.
 * 
 * @see NewSystem
 * @see ThreadManager
 * @see ThreadGroup
 */
public class SystemThreadGroup extends ThreadGroup {

	/** the parent thread group */
	private SystemThreadGroup parent;
	
	/** the depth in the ancestry tree */
	private int depth;
	
	/**
	 * Creates a new system-level thread group with the specified name. 
	 * The system-level thread group is recognized as part of the current thread's
	 * thread group.
	 * @param name the name of the new thread group.
	 */
	public SystemThreadGroup(String name) {
		// The new group's ThreadGroup parent is the calling thread's group, so the system-level
		// ancestor is searched from there upward.
		this(Thread.currentThread().getThreadGroup(), name);
	}
	
	/**
	 * Creates a new system-level thread group with the specified parent and name. 
	 * @param parent the parent thread group.
	 * @param name the name of the new thread group.
	 */
	public SystemThreadGroup(ThreadGroup parent, String name) {
		// super must run first. After it, parent is reused as a cursor, so the ThreadGroup parent
		// stays the one given while this.parent becomes the nearest system-level ancestor,
		// skipping plain groups in between.
		super(parent, name);
		// find the parent system-level thread group for this new one
		while (parent != null && (!(parent instanceof SystemThreadGroup)))
			parent = parent.getParent();
		// The loop stops only at null or at a SystemThreadGroup, so this cast cannot fail.
		this.parent = (SystemThreadGroup) parent;
		// set the depth
		if (this.parent == null) {
			depth = 1;
		} else {
			// Depth counts system-level groups only. Example: under a depth-1 group the new group
			// gets 2, even with plain groups between them.
			depth = this.parent.depth + 1;
		}
		// register new system-level thread group
		NewSystem.registerSystemThreadGroup(this);
	}
	
	/**
	 * Returns the system-level thread group of the current thread.
	 * @return the system-level thread group of the current thread. Returns <code>null</code> 
	 * if the current thread does not belong to any system-level thread group.
	 */
	public static SystemThreadGroup currentSystemThreadGroup() {
		// Starts at the thread's own group, so a thread placed directly in a system thread group
		// gets that group back.
		ThreadGroup tg = Thread.currentThread().getThreadGroup();
		while (tg != null) {
			if (tg instanceof SystemThreadGroup)
				return (SystemThreadGroup) tg;
			tg = tg.getParent();
		}
		return null;
	}
	
	/**
	 * Returns the depth of this system-level thread group in the tree of system-level 
	 * thread groups; a group without a system-level parent has depth 1.
	 * @return the depth of this system-level thread group.
	 */
	public int getDepth() {
		return depth;
	}
	
	/**
	 * Returns the parent system-level thread group.
	 * @return the parent system-level thread group. Returns <code>null</code> if this 
	 * thread group is top-most.
	 */
	public SystemThreadGroup getParentSystemThreadGroup() {
		return parent;
	}
	
	/**
	 * Returns the system-level thread group of the specified thread.
	 * @see NewSystem
	 * @param t the thread whose system-level thread group is being queried.
	 * @return the system-level thread group of the specified thread. Returns 
	 * <code>null</code> if the thread does not belong to any system-level 
	 * thread group.
	 */
	public static SystemThreadGroup getSystemThreadGroup(Thread t) {
		ThreadGroup tg = t.getThreadGroup();
		// Thread.getThreadGroup returns null once the thread has terminated; that case yields
		// null.
		if (tg == null) return null;
		return getSystemThreadGroup0(tg);
	}
	
	/**
	 * Returns the first system-level thread group in the ancestry of the specified 
	 * thread group. Calls {@code ThreadGroup.getParent()} on the given thread group
	 * before starting the search.
	 * @see NewSystem
	 * @param tg the thread group whose system-level thread group is being queried.
	 * @return the first system-level thread group among the ancestors of the specified 
	 * thread group. Returns <code>null</code> if there is none.
	 */
	public static SystemThreadGroup getSystemThreadGroup(ThreadGroup tg) {
		// Starts from the parent, so tg itself is never returned even when it is a system thread
		// group. A top-level group yields null, and a null tg throws NullPointerException.
		return getSystemThreadGroup0(tg.getParent());
	}
	
	/**
	 * Helper method for {@link #getSystemThreadGroup(Thread)} and 
	 * {@link #getSystemThreadGroup(ThreadGroup)}.
	 */
	private static SystemThreadGroup getSystemThreadGroup0(ThreadGroup tg) {
		while (tg != null) {
			if (tg instanceof SystemThreadGroup)
				return (SystemThreadGroup) tg;
			tg = tg.getParent();
		}
		return null;
	}
	
}

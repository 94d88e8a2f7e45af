package edu.belrotro.system;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides variables whose value is kept per system-level thread group 
 * instead of per thread. Each system-level thread group has its own slot for the 
 * value; threads outside any system-level thread group share one separate slot. 
 * <code>SystemThreadGroupLocal</code> instances are typically stored in private static 
 * fields in classes that wish to associate state with a system-level thread group.
 */
public class SystemThreadGroupLocal {

	/** the default value for this object as declared by implementing class */
	private Object defVal;
	
	/** the value for threads that belong to no system-level thread group */
	private Object nstgVal;
	
	/** the values of this object for all system-level thread groups */
	private Map vals;
	
	/**
	 * Creates a new <code>SystemThreadGroupLocal</code> initialized to 
	 * <code>null</code>.
	 */
	public SystemThreadGroupLocal() {
		this(null);
	}
	
	/**
	 * Creates a new <code>SystemThreadGroupLocal</code> initialized to 
	 * the specified value
	 * @param val the default value
	 */
	public SystemThreadGroupLocal(Object val) {
		defVal = val;
		// Threads outside any system thread group start from the default too. set from such a
		// thread replaces only nstgVal, never defVal.
		nstgVal = val;
		// Keys are SystemThreadGroup instances. Entries are only added or replaced here, and a
		// stored null counts as set.
		vals = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * Non-recursive equivalent to {@link SystemThreadGroupLocal#get(boolean)} 
	 * with {@code recursive} flag set to <code>false</code>.
	 */
	public Object get() {
		return get(false);
	}
	
	/**
	 * Returns the value associated with the current system thread group for this 
	 * variable as enacted by the thread group that calls this method. If set, this 
	 * method returns the value specified by {@link SystemThreadGroupLocal#set(Object)}.
	 * @param recursive if the system-level thread group of the calling thread has no 
	 * entries for this variable, and the recursive flag is set to <code>true</code>, 
	 * then this method will take into account the same variable entries for ancestral 
	 * system-level thread groups. Otherwise, an unset variable will return the default 
	 * value as defined at construction.
	 * @return the value associated with the current system thread group for this 
	 * variable.
	 */
	public Object get(boolean recursive) {
		return get(SystemThreadGroup.currentSystemThreadGroup(), recursive);
	}
	
	/**
	 * Returns the value associated with the given system thread group for this 
	 * variable. If set, this method returns the value specified by 
	 * {@link SystemThreadGroupLocal#set(Object)} when the invocation was enacted by a 
	 * thread in the given system thread group.
	 * @param cstg the system thread group whose thread local value should be queried
	 * @param recursive if the given system-level thread group has no entries for this
	 * variable, and the <code>recursive</code> flag is set to <code>true</code>, then 
	 * this method will take into account the same variable entries for ancestral system-level 
	 * thread groups. Otherwise, an unset variable will return the default value as defined 
	 * at construction.
	 * @return the value associated with the given system thread group for this 
	 * variable.
	 */
	public Object get(SystemThreadGroup cstg, boolean recursive) {
		// Reached for callers outside any group, and also at the end of a recursive walk that
		// found no entry. A recursive miss therefore yields the no-group value rather than defVal.
		if (cstg == null) return nstgVal;
		// containsKey rather than a null test, so a value set to null is returned as null instead
		// of falling back.
		if (vals.containsKey(cstg)) return vals.get(cstg);
		if (recursive)
			return get(cstg.getParentSystemThreadGroup(), recursive);
		else
			return defVal;
	}
	
	/**
	 * Sets a value associated with the current system thread group for this variable 
	 * as enacted by the thread group that calls this method.
	 * @param o the value to associate with the current system thread group for this 
	 * variable.
	 */
	public void set(Object o) {
		// Resolved from the calling thread, so the same call stores into different slots depending
		// on the group the caller runs in.
		SystemThreadGroup cstg = SystemThreadGroup.currentSystemThreadGroup();
		if (cstg == null)
			nstgVal = o;
		else
			vals.put(cstg, o);
	}
	
}

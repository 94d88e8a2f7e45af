package edu.belrotro.system;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>SystemSecurityManager</code> class is a security manager class that supports setting 
 * different security managers for different <code>SystemThreadGroup</code>s. It maintains a 
 * mapping between <code>SystemThreadGroup</code>s and their respective security managers.
 * 
 * <p>Note: each check is passed to the security manager of the current system thread group, 
 * then to those of its ancestors, and finally to the default security manager. In order for 
 * this class to function, set it to be the SecurityManager using 
 * <code>System.setSecurityManager(new SystemSecurityManager(defaultManager))</code>.
 * 
 * @see SystemThreadGroup
 * @see java.lang.SecurityManager
 * 
 */
public class SystemSecurityManager extends SecurityManager {
	
	/**
	 * Consulted last by every check, and alone by checkAccess(ThreadGroup). If it is null, the
	 * walk ends with no final check.
	 */
	private SecurityManager defaultSecurityManager;
	
	/**
	 * Maps each SystemThreadGroup to the manager installed for it. Groups without an entry are
	 * skipped during a check, but their ancestors are still consulted.
	 */
	private Map securityManagers;
	
	private SystemSecurityManager() {}
	
	/**
	 * Creates a new system security manager based on the given security manager.
	 * @param defaultManager the security manager to use when no security manager has been installed 
	 * for the requested context
	 */
	public SystemSecurityManager(SecurityManager defaultManager) {
		defaultSecurityManager = defaultManager;
		// ThreadGroup does not override equals, so each group instance is its own key; a null key
		// is allowed.
		securityManagers = Collections.synchronizedMap(new HashMap());
	}
	
	/**
	 * Sets the security manager for the current system thread group. If the current thread 
	 * belongs to no system thread group, the default security manager is replaced as well.
	 * @param sm the security manager to set for the current system thread group
	 */
	protected void setSecurityManager(SecurityManager sm) {
		// Resolved from the calling thread's nearest enclosing system thread group, so the manager
		// lands on that group even when the thread sits in a plain group beneath it.
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		if (stg == null)
			defaultSecurityManager = sm;
		// Runs in both cases, so a call from outside any system thread group also stores the
		// manager under the null key.
		securityManagers.put(stg, sm);
	}
	
	/**
	 * Returns the security manager set for the current system thread group.
	 * @return Returns the security manager set for the current system thread group.
	 */
	public SecurityManager getSecurityManager() {
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		if (stg == null)
			return defaultSecurityManager;
		// Only the exact entry for the current group is returned; ancestors are not searched, so
		// this is null when the current group has no manager of its own.
		return (SecurityManager) securityManagers.get(stg);
	}
	
	/**
	 * Creates a security context holding the default security manager and the security 
	 * managers of all system thread groups.
	 * @return a {@link SystemSecurityContext} for the installed security managers
	 */
	public Object getSecurityContext() {
		// Built from the default manager and the group-to-manager map; the context-taking checks
		// below unpack it per group through getContext.
		return new SystemSecurityContext(defaultSecurityManager, securityManagers);
	}
	
	/**
	 * Checks the specified permission to determine if the currently running code has permission 
	 * to perform the specified type of action. This calls the 
	 * {@link SecurityManager#checkPermission(Permission)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param perm the requested permission
	 * @throws SecurityException if the action is not permitted
	 */
	public void checkPermission(Permission perm) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// The walk goes innermost group first, then each system-level ancestor, then the default.
		// A SecurityException from any manager ends the call, so the check passes only when every
		// installed manager in the chain allows it. Example: for a thread in C under B under A,
		// with managers on C and A only, C is asked, then A, then the default.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkPermission(perm);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		// With a null default and no group managers installed, the call permits everything.
		if (sm != null)
			sm.checkPermission(perm);
	}
	
	/**
	 * Checks the specified permission to determine if the currently running code, in the given 
	 * permission context, has permission to perform the specified type of action. This calls the 
	 * {@link SecurityManager#checkPermission(Permission,Object)} method of the current system 
	 * security manager and each of its parents in definition order using the permission context 
	 * for that respective thread group.
	 * @param perm the requested permission
	 * @param context a system security context
	 * @throws SecurityException if the action is not permitted
	 */
	public void checkPermission(Permission perm, Object context) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// A manager gets the part of a SystemSecurityContext taken for the group it is installed
		// on. Any other context object reaches every manager unchanged.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				if (context instanceof SystemSecurityContext)
					sm.checkPermission(perm, ((SystemSecurityContext) context).getContext(stg));
				else
					sm.checkPermission(perm, context);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		// The loop has run stg down to null, so the default manager's context is taken with
		// getContext(null).
		if (sm != null)
			if (context instanceof SystemSecurityContext)
				sm.checkPermission(perm, ((SystemSecurityContext) context).getContext(stg));
			else
				sm.checkPermission(perm, context);
	}
	
	/**
	 * Checks whether the current security context allows creation of a class loader. This calls the 
	 * {@link SecurityManager#checkCreateClassLoader()} method of the current system security manager
	 * and each of its parents in definition order.
	 * @throws SecurityException if a security manager exists and its checkCreateClassLoader method 
	 * doesn't allow creation of a class loader.
	 */
	public void checkCreateClassLoader() throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Same innermost-to-default walk as checkPermission; the first refusal throws and later
		// managers are not asked.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkCreateClassLoader();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkCreateClassLoader();
	}
	
	/**
	 * Checks whether the current security context may access the thread t. This calls the 
	 * {@link SecurityManager#checkAccess(Thread)} method of the current system security manager 
	 * and each of its parents in definition order.
	 * @param t the thread to be checked.
	 * @throws SecurityException if the current security context does not have permission to access 
	 * thread t.
	 */
	public void checkAccess(Thread t) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// The chain is chosen from the calling thread's group, not from t's group.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkAccess(t);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkAccess(t);
	}
	
	/**
	 * Checks whether the current security context may modify the thread group g. This calls 
	 * only the {@link SecurityManager#checkAccess(ThreadGroup)} method of the default security 
	 * manager.
	 * @param g the thread group to be checked.
	 * @throws SecurityException if the current security context does not have permission to modify 
	 * the thread group g.
	 */
	public void checkAccess(ThreadGroup g) throws SecurityException {
		SecurityManager sm;
		// check the default thread group security manager
		sm = defaultSecurityManager;
		// Per-group managers are not consulted here, so an installed group manager cannot refuse
		// changes to thread groups. With no default manager, the call allows everything.
		if (sm != null)
			sm.checkAccess(g);
	}
	
	/**
	 * Checks whether the current security context allows the Java Virtual Machine to be halted. 
	 * This calls the {@link SecurityManager#checkExit(int)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param status the exit status
	 * @throws SecurityException if the current security context does not allow the virtual 
	 * machine to be halted.
	 */
	public void checkExit(int status) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// status reaches each manager unchanged. The exit is allowed only if none of them throws.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkExit(status);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkExit(status);
	}
	
	/**
	 * Checks whether the current security context allows a process to be spawned with the 
	 * specified command. This calls the {@link SecurityManager#checkExec(String)} method of the 
	 * current system security manager and each of its parents in definition order.
	 * @param cmd the command to be executed.
	 * @throws SecurityException if the current security context does not allow a process to be 
	 * executed for the specified command.
	 */
	public void checkExec(String cmd) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// cmd is passed as given to each manager in the chain, innermost first.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkExec(cmd);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkExec(cmd);
	}
	
	/**
	 * Checks whether the current security context allows dynamic linking to the 
	 * specified system library. This calls the {@link SecurityManager#checkLink(String)} method of 
	 * the current system security manager and each of its parents in definition order.
	 * @param lib the name of the library to be linked.
	 * @throws SecurityException if the current security context does not allow dynamic linking to 
	 * the library.
	 */
	public void checkLink(String lib) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// A refusal by a nearer group's manager stops the walk before any ancestor or the default
		// sees lib.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkLink(lib);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkLink(lib);
	}
	
	/**
	 * Checks if the system allows reading from an I/O stream. This calls the 
	 * {@link SecurityManager#checkRead(FileDescriptor)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param fd the system-dependent file descriptor to check.
	 * @throws SecurityException if the current security context does not allow access to the 
	 * specified file descriptor.
	 */
	public void checkRead(FileDescriptor fd) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Every manager from the current group up to the default must accept fd.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkRead(fd);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkRead(fd);
	}
	
	/**
	 * Checks whether the current security context allows read access to the specified file. This 
	 * calls the {@link SecurityManager#checkRead(String)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param file name of the file to check for read access.
	 * @throws SecurityException if the current security context does not allow read access to the 
	 * file specified.
	 */
	public void checkRead(String file) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Managers on groups between the current one and the root are asked in turn; any group
		// without an entry is simply passed over.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkRead(file);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkRead(file);
	}
	
	/**
	 * Checks whether the current security context allows read access to the specified file. This 
	 * calls the {@link SecurityManager#checkRead(String,Object)} method of the current system 
	 * security manager and each of its parents in definition order using the permission context 
	 * for that respective thread group.
	 * @param file name of the file to check for read access.
	 * @param context a system security context
	 * @throws SecurityException if the current security context does not allow read access to the 
	 * file specified.
	 */
	public void checkRead(String file, Object context) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// As in checkPermission(Permission, Object), a SystemSecurityContext is split per group
		// and any other context is shared by all managers.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				if (context instanceof SystemSecurityContext)
					sm.checkRead(file, ((SystemSecurityContext) context).getContext(stg));
				else
					sm.checkRead(file, context);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		// stg is null after the loop, so the default manager receives getContext(null).
		if (sm != null)
			if (context instanceof SystemSecurityContext)
				sm.checkRead(file, ((SystemSecurityContext) context).getContext(stg));
			else
				sm.checkRead(file, context);
	}
	
	/**
	 * Checks if the system allows writing to an I/O stream. This calls the 
	 * {@link SecurityManager#checkWrite(FileDescriptor)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param fd the system-dependent file descriptor to check.
	 * @throws SecurityException if the current security context does not allow write access to 
	 * the I/O stream.
	 */
	public void checkWrite(FileDescriptor fd) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Write access to fd needs the consent of the whole chain, innermost group first.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkWrite(fd);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkWrite(fd);
	}
	
	/**
	 * Checks whether the current security context allows write access to the specified file. This 
	 * calls the {@link SecurityManager#checkWrite(String)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param file name of the file to check for write access.
	 * @throws SecurityException if the current security context does not allow write access to 
	 * the file.
	 */
	public void checkWrite(String file) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// file is forwarded unchanged to each manager in the chain.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkWrite(file);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkWrite(file);
	}
	
	/**
	 * Checks whether the current security context allows deletion of the specified file. This 
	 * calls the {@link SecurityManager#checkDelete(String)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param file the system-dependent filename
	 * @throws SecurityException if the current security context does not allow deletion of 
	 * the file.
	 */
	public void checkDelete(String file) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Deletion needs every manager in the chain to accept file.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkDelete(file);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkDelete(file);
	}
	
	/**
	 * Checks whether the current security context allows a socket connection to be 
	 * created to the specified host and port. This calls the 
	 * {@link SecurityManager#checkConnect(String,int)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param host the host to which the socket will be connected.
	 * @param port the port to which the socket is to be connected.
	 * @throws SecurityException if the current security context does not allow a socket 
	 * connection to be created to the specified host and port combination. 
	 */
	public void checkConnect(String host, int port) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Under the SecurityManager contract, port -1 asks only whether host may be resolved. It
		// is forwarded unchanged, so each manager applies its own rule for that case.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkConnect(host, port);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkConnect(host, port);
	}
	
	/**
	 * Checks whether the current security context allows a socket connection to be 
	 * created to the specified host and port. This calls the 
	 * {@link SecurityManager#checkConnect(String,int,Object)} method of the current system 
	 * security manager and each of its parents in definition order using the permission context 
	 * for that respective thread group.
	 * @param host the host to which the socket will be connected.
	 * @param port the port to which the socket is to be connected.
	 * @param context a system security context
	 * @throws SecurityException if the current security context does not allow a socket 
	 * connection to be created to the specified host and port combination. 
	 */
	public void checkConnect(String host, int port, Object context) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Each manager sees its own group's part of a SystemSecurityContext; any other context is
		// forwarded as given.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				if (context instanceof SystemSecurityContext)
					sm.checkConnect(host, port, ((SystemSecurityContext) context).getContext(stg));
				else
					sm.checkConnect(host, port, context);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		// The loop ended with stg null, so the default manager's context is looked up with null.
		if (sm != null)
			if (context instanceof SystemSecurityContext)
				sm.checkConnect(host, port, ((SystemSecurityContext) context).getContext(stg));
			else
				sm.checkConnect(host, port, context);
	}
	
	/**
	 * Checks whether the current security context allows a socket to listen on a port for 
	 * traffic. This calls the {@link SecurityManager#checkListen(int)} method of the current 
	 * system security manager and each of its parents in definition order.
	 * @param port the port to listen to
	 * @throws SecurityException if the current security context does not allow the socket to 
	 * listen on the port.
	 */
	public void checkListen(int port) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// port is forwarded as given, including 0, to every manager in the chain.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkListen(port);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkListen(port);
	}
	
	/**
	 * Checks whether the current security context allows for a particular host and port to 
	 * accept a connection on a server socket. This calls the 
	 * {@link SecurityManager#checkAccept(String,int)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param host the host name
	 * @param port the port to accept from
	 * @throws SecurityException if the current security context does not allow the host and 
	 * port to accept a connection on the server socket.
	 */
	public void checkAccept(String host, int port) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// host and port reach every manager unchanged; one refusal denies the connection.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkAccept(host, port);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkAccept(host, port);
	}
	
	/**
	 * Checks whether the current security context allows multicast. This calls the 
	 * {@link SecurityManager#checkMulticast(InetAddress)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param maddr the IP address to use for the multicast
	 * @throws SecurityException if the current security context does not allow multicast. 
	 */
	public void checkMulticast(InetAddress maddr) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// maddr must be accepted by every manager in the chain.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkMulticast(maddr);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkMulticast(maddr);
	}
	
	/**
	 * Checks whether the current security context allows access to the system properties. This 
	 * calls the {@link SecurityManager#checkPropertiesAccess()} method of the current system 
	 * security manager and each of its parents in definition order.
	 * @throws SecurityException if the current security context does not allow access to the 
	 * system properties.
	 */
	public void checkPropertiesAccess() throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// All managers from the current group up to the default must allow access to the whole
		// property set.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkPropertiesAccess();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkPropertiesAccess();
	}
	
	/**
	 * Checks whether the current security context allows access to the specified system property. 
	 * This calls the {@link SecurityManager#checkPropertyAccess(String)} method of the current 
	 * system security manager and each of its parents in definition order.
	 * @param key the system property key
	 * @throws SecurityException if the current security context does not allow access to 
	 * the specified system property.
	 */
	public void checkPropertyAccess(String key) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// key must be allowed by every manager in the chain.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkPropertyAccess(key);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkPropertyAccess(key);
	}
	
	/**
	 * Returns false if the calling thread is not trusted to bring up the top-level window 
	 * indicated by the window argument. The result of the first security manager found for the 
	 * current system thread group or its parents is returned; otherwise the default security 
	 * manager's result, or this security manager's own result if there is no default one.
	 * @param window the window object in question.
	 * @return true if the window can safely be brought up; otherwise false.
	 */
	public boolean checkTopLevelWindow(Object window) {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Unlike the void checks, this uses the first manager found. The answer of the nearest
		// group that has a manager is returned, and its ancestors and the default are not asked.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				return sm.checkTopLevelWindow(window);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		// Reached only when no group in the chain has a manager.
		if (sm != null)
			return sm.checkTopLevelWindow(window);
		// return the result of this manager's checkTopLevelWindow method
		return super.checkTopLevelWindow(window);
	}
	
	/**
	 * Checks whether the current security context allows a print job from the print scheduler to 
	 * begin. This calls the {@link SecurityManager#checkPrintJobAccess()} method of the current 
	 * system security manager and each of its parents in definition order.
	 * @throws SecurityException if access is denied. 
	 */
	public void checkPrintJobAccess() throws SecurityException {
		// Print job access needs every manager in the chain to agree.
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkPrintJobAccess();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkPrintJobAccess();
	}
	
	/**
	 * Checks whether the current security context allows access to the system clipboard. This 
	 * calls the {@link SecurityManager#checkSystemClipboardAccess()} method of the current 
	 * system security manager and each of its parents in definition order.
	 * @throws SecurityException if access is denied. 
	 */
	public void checkSystemClipboardAccess() throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Same all-must-agree walk for clipboard access.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkSystemClipboardAccess();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkSystemClipboardAccess();
	}
	
	/**
	 * Checks whether the current security context allows access to the event queue. This calls 
	 * the {@link SecurityManager#checkAwtEventQueueAccess()} method of the current system 
	 * security manager and each of its parents in definition order.
	 * @throws SecurityException if access is denied. 
	 */
	public void checkAwtEventQueueAccess() throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Same all-must-agree walk for event queue access.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkAwtEventQueueAccess();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkAwtEventQueueAccess();
	}
	
	/**
	 * Checks if the user is allowed to access the package specified by the fully qualified class 
	 * name argument. This calls the {@link SecurityManager#checkPackageAccess(String)} method of 
	 * the current system security manager and each of its parents in definition order.
	 * @param pkg the package name
	 * @throws SecurityException if access is denied. 
	 */
	public void checkPackageAccess(String pkg) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// pkg is checked by each manager, innermost first; one refusal denies access.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkPackageAccess(pkg);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkPackageAccess(pkg);
	}
	
	/**
	 * Checks if the user is allowed to define classes in the package specified by the fully 
	 * qualified class name argument. This calls the 
	 * {@link SecurityManager#checkPackageDefinition(String)} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @param pkg the package name
	 * @throws SecurityException if access is denied. 
	 */
	public void checkPackageDefinition(String pkg) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Defining classes in pkg needs every manager in the chain to allow it.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkPackageDefinition(pkg);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkPackageDefinition(pkg);
	}
	
	/**
	 * Checks if the system allows the setting of socket factories used by 
	 * ServerSocket or Socket for creating sockets. This calls the  
	 * {@link SecurityManager#checkSetFactory()} method of the current system security 
	 * manager and each of its parents in definition order.
	 * @throws SecurityException if this system security manager does not allow the 
	 * setting of socket factories used by ServerSocket or Socket for creating sockets. 
	 */
	public void checkSetFactory() throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// Setting a factory needs every manager in the chain to allow it.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkSetFactory();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkSetFactory();
	}
	
	/**
	 * Determines whether or not a client object is allowed to access the members of a certain 
	 * class. This calls the {@link SecurityManager#checkMemberAccess(Class,int)} method of the 
	 * current system security manager and each of its parents in definition order.
	 * @param clazz the class that reflection is to be performed on.
	 * @param which type of access, PUBLIC or DECLARED
	 * @throws SecurityException if access is denied. 
	 */
	public void checkMemberAccess(Class clazz, int which) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// which is forwarded unchanged, so each manager applies its own reading of PUBLIC or
		// DECLARED.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkMemberAccess(clazz, which);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkMemberAccess(clazz, which);
	}
	
	/**
	 * Checks for a security API method. This calls
	 * the {@link SecurityManager#checkSecurityAccess(String)} method of the current system 
	 * security manager and each of its parents in definition order.
	 * @param target the security provider specific target name.
	 * @throws SecurityException if access is denied. 
	 */
	public void checkSecurityAccess(String target) throws SecurityException {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// target is forwarded unchanged to each manager in the chain.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				sm.checkSecurityAccess(target);
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		if (sm != null)
			sm.checkSecurityAccess(target);
	}
	
	/**
	 * Returns the thread group into which to instantiate any new thread being 
	 * created at the time this is being called. This calls the 
	 * {@link SecurityManager#getThreadGroup()} method of the current system 
	 * security manager and each of its parents in definition order. The 
	 * ThreadGroup returned by the first security manager found that has one 
	 * is used, otherwise this system security manager's results is returned.
	 * @return the system thread group for the current context.
	 */
	public ThreadGroup getThreadGroup() {
		SecurityManager sm;
		// iterate over parent system thread groups and execute security manager checks
		SystemThreadGroup stg = SystemThreadGroup.currentSystemThreadGroup();
		// First manager found wins, as in checkTopLevelWindow. Ancestors' managers and the default
		// are not asked once a nearer group has a manager.
		while (stg != null) {
			sm = (SecurityManager) securityManagers.get(stg);
			if (sm != null)
				return sm.getThreadGroup();
			stg = stg.getParentSystemThreadGroup();
		}
		// execute check in default security manager
		sm = defaultSecurityManager;
		// With no manager anywhere, SecurityManager's own answer is used, which is the calling
		// thread's group.
		if (sm != null)
			return sm.getThreadGroup();
		// return the result of this manager's getThreadGroup method
		return super.getThreadGroup();
	}
	
}

/*
 * Stand-in for the JDK 8 class sun.misc.VM, which JDK 9 and later lack. NewSystem only asks
 * whether the VM has booted, so this asks the running VM the same. It is compiled into a folder
 * of its own and given to every start with --patch-module jdk.unsupported=target/stubs.
 */
package sun.misc;

public class VM
{
    public static boolean isBooted()
    {
        return jdk.internal.misc.VM.isBooted();
    }
}

/*
 * Java entry points to the native library. Both methods are native, and the library is loaded when
 * the class is first initialized, so a missing library fails at that point.
 */
package tuba.tools.shell;

import java.io.FileDescriptor;

/**
 * Starts a process on a pseudo-terminal; the work is done by the native library "exec".
 */
public class Exec {

    static {
        System.loadLibrary("exec");
    }

    public static native FileDescriptor createSubprocess(String cmd, String[] args, String[] envVars,
                                                         int[] processId) throws java.io.IOException;

    public static native void hangupProcessGroup(int processId);
}

package com.calnovo.baselibrary.util;

import java.io.InputStream;

/**
 * Use this utility to run command on the systems.
 */
public class CommandUtil {
    /**
     * Run the command.
     *
     * @param command
     *            The command will be run on the device.
     * @return
     *        If the command is sent to the device and run, the method will
     *        return true. Otherwise it will return false.
     */
    public static boolean runCommand(String command) {
        Process lProcess = null;
        boolean result = false;
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it without a shell.
            // Pipes and redirection are not interpreted.
            lProcess = Runtime.getRuntime().exec(command);
            // Both pipes are read to their end, or a child that fills one would block and waitFor
            // would never return. The output itself is not used.
            final InputStream lError = lProcess.getErrorStream();
            new Thread() {
                public void run() {
                    drain(lError);
                }
            }.start();
            drain(lProcess.getInputStream());
            lProcess.waitFor();
            // true only means the process was started and ended. The exit code is not checked.
            result = true;

        } catch (Exception e) {
            result = false;

        } finally {
            try {
                // lProcess is null if exec threw. The resulting exception is swallowed by the
                // inner catch.
                lProcess.destroy();
            } catch (Exception e) {
                // Unused
            }
            lProcess = null;
        }
        return result;
    }

    private static void drain(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            while (in.read(buffer) != -1) {
                // Unused
            }
        } catch (Exception e) {
            // Unused
        }
    }
}

package com.calnovo.baselibrary.util;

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
}

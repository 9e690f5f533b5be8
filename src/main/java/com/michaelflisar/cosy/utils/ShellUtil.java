/*
 * Checks whether a regular file exists, either through a root shell or a plain shell, by running a
 * shell test that prints a marker word. executeShellCommands is the non-root runner, and it shares
 * RootUtils.waitForCommand for the blocking wait.
 */
package com.michaelflisar.cosy.utils;

import com.michaelflisar.lumberjack.L;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class ShellUtil {

    /**
     * Returns null for a null path or when no output line equals "PATH FOUND". The -f test is
     * false for directories, so a folder path also gives null.
     */
    public static final File findExistingFile(String path, boolean root) throws RootDeniedException, IOException, InterruptedException, TimeoutException {
        if (path != null) {
            String cmd = String.format("[ -f \"%s\" ] && echo \"%s\" || echo \"%s\"", path, "PATH FOUND", "NOT FOUND");
            List<String> result;
            if (root)
                result = RootUtils.executeCommands("su", cmd);
            else
                result = executeShellCommands(cmd);
            // contains needs a whole output line equal to the marker, not a line that merely
            // contains it.
            boolean found = result.contains("PATH FOUND");
            if (found) {
                return new File(path);
            } else {
                L.logDebug("Checked path: %s, results: %d | %s", path, result.size(), Arrays.toString(result.toArray()));
            }
        }
        return null;
    }

    /**
     * Same as executeCommands in RootUtils, except that the shell is opened with
     * RootTools.getShell(false).
     */
    public static final List<String> executeShellCommands(String... commands) throws RootDeniedException, IOException, InterruptedException, TimeoutException {
        final List<String> list = new ArrayList<>();
        final Shell shell = RootTools.getShell(false);
        Command command = new Command(0, false, commands) {
            @Override
            public void commandOutput(int id, String line) {
                super.commandOutput(id, line);
                list.add(line);
            }
        };
        shell.add(command);
        // Logged before the wait, so it may not be the final exit code.
        L.logDebug("exitCode = %d", command.getExitCode());
        RootUtils.waitForCommand(command);
        shell.close();
        return list;
    }
}

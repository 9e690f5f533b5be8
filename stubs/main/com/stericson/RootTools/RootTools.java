// Stand-in for RootTools (not served by any registry; a device capability): root counts as available and granted
// here, and each shell runs its commands with this machine's "sh" (see RootShell.execution.Shell).
package com.stericson.RootTools;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {

    private RootTools() {
    }

    /** Opens a shell; {@code root} asks for a root shell, which this machine's sh stands in for. */
    public static Shell getShell(boolean root) throws RootDeniedException, IOException, TimeoutException {
        // Root or not, one plain Shell comes back and nothing is ever denied; RootTools opens root
        // shells through su and can throw RootDeniedException.
        return new Shell();
    }

    /** Whether the device has a shell that can be run as root: here, whether this machine has sh. */
    public static boolean isRootAvailable() {
        // RootTools itself searches for the su binary instead.
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, "sh").canExecute()) {
                    return true;
                }
            }
        }
        return new File("/bin/sh").canExecute();
    }

    /** Whether root is granted: a command run in a root shell runs to its end. */
    public static boolean isAccessGiven() {
        try {
            Shell shell = getShell(true);
            Command command = new Command(0, false, "su", "true");
            shell.add(command);
            while (!command.isFinished()) {
                Thread.sleep(10);
            }
            shell.close();
            return command.getExitCode() == 0;
        } catch (RootDeniedException | IOException | TimeoutException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}

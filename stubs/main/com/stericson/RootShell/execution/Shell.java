// Stand-in for RootShell (not served by any registry; a device capability): a shell that runs the added commands
// one after another on its own thread with this machine's "sh". Root counts as granted: a line "su" (which would
// open the root shell) is dropped and the remaining lines run in the same sh.
package com.stericson.RootShell.execution;

import android.util.Log;

import com.stericson.RootShell.RootShell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Shell {

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RootShell stand-in");
        t.setDaemon(true);
        return t;
    });

    /** Adds the command; it runs after the ones added before, and the call returns at once. */
    public Command add(final Command command) {
        worker.execute(() -> run(command));
        return command;
    }

    /** Closes the shell once the commands added so far have run. */
    public void close() {
        worker.shutdown();
    }

    private static void run(Command command) {
        StringBuilder script = new StringBuilder();
        for (String line : command.getCommands()) {
            String trimmed = line.trim();
            if (trimmed.equals("su")) {
                continue;
            }
            script.append(trimmed).append('\n');
        }
        if (RootShell.debugMode) {
            Log.d("RootShell", "Running command " + command.getId() + ":\n" + script);
        }
        int exitCode;
        try {
            // This is always an unprivileged sh, unlike RootShell, whose root shell is started
            // with su and can be refused; commands that need root fail here with their own errors
            // and exit code.
            Process process = new ProcessBuilder("sh").start();
            Thread errors = drain(process.getErrorStream());
            try (OutputStream in = process.getOutputStream()) {
                in.write(script.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = out.readLine()) != null) {
                    command.commandOutput(command.getId(), line);
                }
            }
            // This waits without limit for sh to end, whereas RootShell ends a command that
            // outruns its timeout.
            exitCode = process.waitFor();
            errors.join();
        } catch (IOException e) {
            Log.w("RootShell", "Command " + command.getId() + " could not run", e);
            exitCode = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitCode = 1;
        }
        command.finish(exitCode);
    }

    /** Reads the error output so that sh never blocks on it; error lines are only logged in debug mode. */
    private static Thread drain(final InputStream stream) {
        Thread t = new Thread(() -> {
            try (BufferedReader err = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = err.readLine()) != null) {
                    if (RootShell.debugMode) {
                        Log.d("RootShell", "stderr: " + line);
                    }
                }
            } catch (IOException ignored) {
                // the process has ended
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}

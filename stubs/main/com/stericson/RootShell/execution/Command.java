// Stand-in for RootShell (not served by any registry; a device capability): a batch of shell command lines that a
// Shell runs. Each output line is handed to commandOutput(id, line), which callers override; isFinished() tells
// whether the batch has finished and getExitCode() gives its exit code (-1 until it has finished).
package com.stericson.RootShell.execution;

import android.util.Log;

import com.stericson.RootShell.RootShell;

public class Command {

    private final int id;
    private final String[] commands;
    private volatile boolean finished = false;
    private volatile int exitCode = -1;

    /**
     * {@code handlerEnabled}: callers pass false, so output lines are reported on the shell's own thread (never
     * through a main-thread handler).
     */
    public Command(int id, boolean handlerEnabled, String... commands) {
        // handlerEnabled is ignored here, so output always arrives on the shell's own thread; in
        // RootShell, true delivers each line through a Handler on the creating thread's looper.
        this.id = id;
        this.commands = commands;
    }

    /** Called for each line that the commands write to standard output, in order. */
    public void commandOutput(int id, String line) {
        if (RootShell.debugMode) {
            Log.d("RootShell", "Command " + id + ": " + line);
        }
    }

    /** Whether the commands have run to their end. */
    public boolean isFinished() {
        return finished;
    }

    /** Exit code of the batch (of its last command), or -1 while it has not finished. */
    public int getExitCode() {
        return exitCode;
    }

    int getId() {
        return id;
    }

    String[] getCommands() {
        return commands;
    }

    void finish(int exitCode) {
        this.exitCode = exitCode;
        this.finished = true;
    }
}

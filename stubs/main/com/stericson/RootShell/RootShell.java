// Stand-in for RootShell (not served by any registry; a device capability): holds the debug switch that makes
// the stand-in's shells log each command and output line.
package com.stericson.RootShell;

public class RootShell {

    /** Debug mode: when set, each command and output line is logged. */
    public static boolean debugMode = false;

    private RootShell() {
    }
}

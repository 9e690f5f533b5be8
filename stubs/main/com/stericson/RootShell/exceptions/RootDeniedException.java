// Stand-in for RootShell (not served by any registry; a device capability): the error for a root shell that the
// user refused. This stand-in treats root as granted, so it is declared by callers but never thrown.
package com.stericson.RootShell.exceptions;

public class RootDeniedException extends Exception {
}

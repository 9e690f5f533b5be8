/*
 * Mutable error state: the setters raise the error flag and store a message, reset clears both,
 * and wrapErrorMessage puts a resource string in front of the message.
 */
package com.michaelflisar.cosy.classes;

import android.content.Context;

/**
 * Error holder handed through a chain of work steps; one instance is reused and reset between
 * items. isError() tells whether an error was stored since the last reset().
 */
public class SimpleResult {

    private boolean error = false;
    private String errorMessage = null;

    public void reset() {
        error = false;
        errorMessage = null;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setError(Exception e) {
        error = true;
        // getMessage may return null, and in that case a later wrapErrorMessage leaves only the
        // resource text.
        errorMessage = e.getMessage();
    }

    public void setErrorMessage(String message) {
        error = true;
        errorMessage = message;
    }

    /**
     * Puts the given text in front of the stored message, e.g. "The picture could not be loaded.
     * (timeout)".
     */
    public void wrapErrorMessage(Context context, int stringRes) {
        String text = context.getString(stringRes);
        // Only the message changes; isError() keeps whatever value it had.
        errorMessage = errorMessage == null ? text : text + " (" + errorMessage + ")";
    }
}

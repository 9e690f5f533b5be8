/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.michaelflisar.cosy.classes.exceptions;

/**
 * Thrown when a contact has no photo to load; callers treat it as the expected "no image" case,
 * not as an error.
 */
public class NoImageException extends Exception
{
    public NoImageException()
    {
        super();
    }
}

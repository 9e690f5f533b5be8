/*
 * Holds one process-wide result handler in a lazily created singleton. Callers pass data on
 * through deliverResult, which throws a RuntimeException unless setResultHandler was called first.
 * Setting a handler again replaces the previous one.
 */
package com.michaelflisar.dialogs;

public class DialogSetup
{
    private static DialogSetup instance = null;
    private IResultHandler resultHandler;

    private DialogSetup()
    {

    }

    public static DialogSetup getInstance()
    {
        if (instance == null)
        {
            instance = new DialogSetup();
        }
        return instance;
    }

    public void setResultHandler(IResultHandler resultHandler)
    {
        this.resultHandler = resultHandler;
    }

    public void deliverResult(Object data)
    {
        if (resultHandler == null)
            throw new RuntimeException("Result handler not initialised!");
        resultHandler.onResult(data);
    }

    public interface IResultHandler
    {
        void onResult(Object data);
    }
}

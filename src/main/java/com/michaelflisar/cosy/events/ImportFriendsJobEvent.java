/*
 * Carries a ready title and message for display, together with two counters, all public fields set
 * once by the constructor.
 */
package com.michaelflisar.cosy.events;

/**
 * Posted by the friend import jobs when they are done, with the title and message to show and
 * the counters of the run.
 */
public class ImportFriendsJobEvent
{
    public String title;
    public String message;
    public int added;
    public int alreadyExist;

    public ImportFriendsJobEvent(String title, String message, int added, int alreadyExist)
    {
        this.title = title;
        this.message = message;
        this.added = added;
        this.alreadyExist = alreadyExist;
    }
}

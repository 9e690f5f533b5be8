/*
 * Two flags pick which counts to reload: both false asks for nothing, and both true asks for
 * everything.
 */
package com.michaelflisar.cosy.events;

/**
 * Asks the dashboard to reload its contact and/or friend counts.
 */
public class UpdateCountsEvents
{
    public boolean updateContacts;
    public boolean updateFriends;

    public UpdateCountsEvents(boolean updateContacts, boolean updateFriends)
    {
        this.updateContacts = updateContacts;
        this.updateFriends = updateFriends;
    }
}

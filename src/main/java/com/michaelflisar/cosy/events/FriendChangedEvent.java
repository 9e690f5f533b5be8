/*
 * Carries the LoadedFriend and a deleted flag, so one event type serves both updates and removals.
 */
package com.michaelflisar.cosy.events;

import com.michaelflisar.cosy.classes.LoadedFriend;

/**
 * Posted when a friend was changed or, with deleted set, removed on its detail screen.
 */
public class FriendChangedEvent
{
    public LoadedFriend friend;
    public boolean deleted;

    public FriendChangedEvent(LoadedFriend friend, boolean deleted)
    {
        this.friend = friend;
        this.deleted = deleted;
    }
}

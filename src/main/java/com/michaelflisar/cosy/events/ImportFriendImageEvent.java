/*
 * A signal with no payload; receiving the type is the whole message.
 */
package com.michaelflisar.cosy.events;

/**
 * Has no fields; posted when the import of a friend's image is done.
 */
public class ImportFriendImageEvent
{
    public ImportFriendImageEvent()
    {
    }
}

/*
 * Holds no fields, so only its type carries meaning to receivers.
 */
package com.michaelflisar.cosy.events;

public class ImportFacebookFriendStartedInService
{
    public ImportFacebookFriendStartedInService()
    {
    }
}

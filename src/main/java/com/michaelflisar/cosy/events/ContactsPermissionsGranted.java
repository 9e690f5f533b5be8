/*
 * The type alone is the message, so receivers only need to subscribe to it.
 */
package com.michaelflisar.cosy.events;

/**
 * Has no fields; posted once the contacts permission was granted.
 */
public class ContactsPermissionsGranted
{
    public ContactsPermissionsGranted()
    {
    }
}

/*
 * Wraps the changed DBPhoneContact in a public field, stored as passed with no null check.
 */
package com.michaelflisar.cosy.events;

import com.michaelflisar.cosy.db.tables.DBPhoneContact;

/**
 * Posted when a contact was changed on its detail screen, so lists can refresh its row.
 */
public class ContactChangedEvent
{
    public DBPhoneContact contact;

    public ContactChangedEvent(DBPhoneContact contact)
    {
        this.contact = contact;
    }
}

/*
 * Bundles a contact, its pending ContentProviderOperations and a target name so they can be
 * applied later as one unit.
 */
package com.michaelflisar.cosy.classes;

import android.content.ContentProviderOperation;

import com.michaelflisar.cosy.utils.PhoneContactUtil;

import java.util.ArrayList;

public class ContactOperation {
    public LoadedPhoneContact contact;
    public ArrayList<ContentProviderOperation> operations;
    public String name;
    public boolean executed;

    public ContactOperation(LoadedPhoneContact contact, ArrayList<ContentProviderOperation> operations, String name) {
        this.contact = contact;
        this.operations = operations;
        this.name = name;
        this.executed = false;
    }

    /**
     * Only updates the in-memory display name; it does not write to the phone's contacts.
     */
    public void applyName() {
        contact.setDisplayName(name);
    }

    public void execute() {
        if (executed)
            return;

        // executed is set before applying, so any later call does nothing, even if the first apply
        // failed; a null or empty operation list still counts as executed.
        executed = true;
        if (operations != null && operations.size() > 0) {
            PhoneContactUtil.applyContactOperation(this);
        }
    }
}

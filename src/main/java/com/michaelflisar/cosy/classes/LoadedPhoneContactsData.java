/*
 * Holds the loaded phone contacts, the phone's account names, and a copy of those names without
 * the accounts hidden in preferences. A contact whose row is a placeholder counts as hidden, and
 * getVisibleContacts and getFirstHiddenContact split the list on that test.
 */
package com.michaelflisar.cosy.classes;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.swissarmy.interfaces.IPredicate;
import com.michaelflisar.swissarmy.utils.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoadedPhoneContactsData {

    public ArrayList<String> accountNames;
    public ArrayList<String> filteredAccountNames;

    private ArrayList<LoadedPhoneContact> contacts;

    public LoadedPhoneContactsData(ArrayList<LoadedPhoneContact> contacts, ArrayList<String> accountNames) {
        this.contacts = contacts;
        this.accountNames = accountNames;
        // The filtered names are computed once here; later changes to the filtered-accounts
        // preference are not reflected until a new instance is built.
        filterAccountNames();
    }

    public ArrayList<LoadedPhoneContact> getVisibleContacts(boolean includeHidden) {
        if (includeHidden) {
            // Returns the internal list itself, so changes to the result change this object.
            return contacts;
        } else {
            return (ArrayList<LoadedPhoneContact>) Filter.filter(contacts, new IPredicate() {
                @Override
                public boolean matches(final Object item) { return isVisible((LoadedPhoneContact)item); }
            });
        }
    }
    /**
     * Both tests read the contact's row directly, so every contact in the list must have a row.
     */
    final static boolean isVisible(LoadedPhoneContact contact) { return !contact.getDbContact().isPlaceholder(); }
    final static boolean isHidden(LoadedPhoneContact contact) { return contact.getDbContact().isPlaceholder(); }

    public LoadedPhoneContact getFirstHiddenContact()
    {
        List<LoadedPhoneContact> hidden = Filter.filter(contacts, new IPredicate() {
            @Override
            public boolean matches(final Object item) { return isHidden((LoadedPhoneContact)item); }
        });
        // Returns null when no contact is a placeholder; otherwise returns the first placeholder
        // in list order.
        return hidden.size() > 0 ? hidden.get(0) : null;
    }

    private void filterAccountNames() {
        // accountNames must not be null, because the ArrayList copy constructor throws on null.
        filteredAccountNames = new ArrayList<>(accountNames);
        Set<String> filteredAccounts = MainApp.getPrefs().filteredAccounts();
        // removeAll drops every occurrence; for example, names [a, b, c] with filtered {b} give
        // [a, c].
        filteredAccountNames.removeAll(filteredAccounts);
    }
}

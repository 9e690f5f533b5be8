/*
 * Orders LoadedPhoneContact items for sorting by one of three keys chosen at construction: name,
 * raw contact id or phone id, each read from the contact's stored database row.
 */
package com.michaelflisar.cosy.classes;

import java.util.Comparator;

public class ContactComparator implements Comparator {

    public enum Type {
        RawID,
        PhoneID,
        Name
    }

    private Type type;

    public ContactComparator(Type type) {
        this.type = type;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: passing anything other than a LoadedPhoneContact throws
        // ClassCastException.
        return compareContacts((LoadedPhoneContact) o1, (LoadedPhoneContact) o2);
    }

    public int compareContacts(final LoadedPhoneContact first, final LoadedPhoneContact second) {
        if (type == Type.Name) {
            // Null names sort as empty strings, so unnamed contacts come first; case is ignored,
            // so "anna" and "Anna" compare equal.
            String x = first.getDbContact().getName() != null ? first.getDbContact().getName() : "";
            String y = second.getDbContact().getName() != null ? second.getDbContact().getName() : "";
            return x.compareToIgnoreCase(y);
        }
        // TODO: check ob rawId und phoneID stimmen können ???
        else if (type == Type.RawID) {
            return first.getDbContact().getRawId().compareTo(second.getDbContact().getRawId());
        } else {
            return first.getDbContact().getPhoneId().compareTo(second.getDbContact().getPhoneId());
        }
    }
}

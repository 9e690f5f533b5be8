/*
 * Value object pairing an account's type string with its display name, with null-safe value
 * equality so instances work as keys in hash sets and maps.
 */
package com.michaelflisar.cosy.classes;

import java.io.Serializable;

/**
 * Account a phone contact's data comes from: the raw account type (e.g. "com.whatsapp") and its
 * label. Equal type and label make equal account types, so a contact lists each one once.
 */
public class PhoneAccountType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String name;

    public PhoneAccountType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PhoneAccountType))
            return false;
        PhoneAccountType other = (PhoneAccountType) o;
        return (type == null ? other.type == null : type.equals(other.type)) && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Combines both hashes so equal objects hash alike, and a null field counts as 0. Example:
        // type "a" (hash 97) with a null name gives 31 * 97 + 0 = 3007.
        return 31 * (type == null ? 0 : type.hashCode()) + (name == null ? 0 : name.hashCode());
    }
}

/*
 * Holds one phone contact with its current friend match. The contact is fixed, while update swaps
 * friend and simil together so the pair stays consistent.
 */
package com.michaelflisar.cosy.classes;

import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;

/**
 * A phone contact with the friend that currently matches it best and the simil of that match.
 * friend and simil are null when there is no match.
 */
public class Simil {

    private LoadedPhoneContact contact;
    private DBFriend friend;
    private DBSimil simil;

    public Simil(LoadedPhoneContact contact, DBFriend friend, DBSimil simil) {
        this.contact = contact;
        this.friend = friend;
        this.simil = simil;
    }

    public LoadedPhoneContact getContact() {
        return contact;
    }

    public DBFriend getFriend() {
        return friend;
    }

    public DBSimil getSimil() {
        return simil;
    }

    /**
     * Replaces the match, e.g. after the user picked another friend.
     */
    public void update(DBFriend friend, DBSimil simil) {
        // Both fields are replaced in one call, so the friend and its simil never come from
        // different matches; nulls are accepted.
        this.friend = friend;
        this.simil = simil;
    }
}

/*
 * Holds one phone contact with its candidate simils and a friend lookup map keyed by friend id,
 * and turns the current candidate into a Simil.
 */
package com.michaelflisar.cosy.classes;

import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;

import java.util.HashMap;
import java.util.List;

public class LoadedSimil {

    private HashMap<Long, DBFriend> friends;
    private LoadedPhoneContact phoneContact;
    private List<DBSimil> simils;
    /**
     * Null when there are no simils, otherwise 0; nothing in this class moves it, so the first
     * simil is always the current one.
     */
    private Integer currentIndex;

    public LoadedSimil(HashMap<Long, DBFriend> friends, LoadedPhoneContact phoneContact, List<DBSimil> simils) {
        this.friends = friends;
        this.phoneContact = phoneContact;
        this.simils = simils;
        this.currentIndex = this.simils != null && this.simils.size() > 0 ? 0 : null;
    }

    public DBSimil getCurrentSimil() {
        return currentIndex != null ? simils.get(currentIndex) : null;
    }

    public DBFriend getCurrentFriend() {
        // Returns null if the map has no friend for the simil's friend id.
        return currentIndex != null ? friends.get(simils.get(currentIndex).getFriendId()) : null;
    }

    public Simil buildSimil() {
        if (simils != null && simils.size() != 0) {
            return new Simil(phoneContact, getCurrentFriend(), getCurrentSimil());
        } else {
            // With no candidates, the Simil carries only the phone contact.
            return new Simil(phoneContact, null, null);
        }
    }

}

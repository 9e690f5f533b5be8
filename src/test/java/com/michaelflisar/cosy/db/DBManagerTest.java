/*
 * Exercises DBManager's friend and link calls directly on the database of a started MainApp,
 * without any screen. One friend and two phone contacts are created, and a link is set, cleared
 * and set again. storedContact reads each row back by row id, so the assertions see what was
 * persisted rather than the objects in memory. The last step checks that deleting a friend clears
 * only the links that point to it.
 */
package com.michaelflisar.cosy.db;

import android.support.v4.util.Pair;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class DBManagerTest {

    /**
     * Queries afresh on each call, so the row reflects the last persist.
     */
    private static DBPhoneContact storedContact(long id) {
        return MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.rowIdProperty.eq(id));
    }

    @Test
    public void friendIsCreatedLinkedUnlinkedAndDeleted() {
        // added by id, as the add-friend dialog does after its duplicate check
        assertNull(DBManager.getFriendCountAndName("100001"));
        DBFriend friend = DBManager.createFriend("100001", null, null, "Ben Carter", true);
        Pair<Integer, String> present = DBManager.getFriendCountAndName("100001");
        assertEquals(1, (int) present.first);
        assertEquals("Ben Carter", present.second);
        assertTrue(DBManager.friendExists("100001"));
        assertEquals(friend.getId(), DBManager.findFriendByExportedId("100001").getId());

        LoadedPhoneContact contact = new LoadedPhoneContact(DBManager.createPhoneContact(3, 7, 70L, "Ben C.", "key7", 0, null, true));
        LoadedPhoneContact other = new LoadedPhoneContact(DBManager.createPhoneContact(1, 8, 80L, "Clara", "key8", 0, null, true));

        // link: stored in the contact's row and seen by the friend list
        DBManager.linkContact(contact, friend);
        assertEquals(friend.getId(), (long) storedContact(contact.getId()).getFkLinkedFacebookContact());
        // The reverse lookup from the friend's id lists just this one contact's id.
        assertEquals(Collections.singletonList(contact.getId()), DBManager.getLinkedPhoneContactIds(friend.getId()));
        List<LoadedFriend> friends = DBManager.loadFriends();
        assertEquals(1, friends.size());
        // After the single link, the friend list shows an id count of 1 for the friend.
        assertEquals(1, friends.get(0).getIdCount());

        // unlink (a null pick in the list)
        DBManager.linkContact(contact, null);
        assertNull(storedContact(contact.getId()).getFkLinkedFacebookContact());
        assertTrue(DBManager.getLinkedPhoneContactIds(friend.getId()).isEmpty());

        // deleting the friend (friend screen) removes it and clears the links to it, and only those
        DBManager.linkContact(contact, friend);
        DBFriend second = DBManager.createFriend("100002", null, null, "Clara Dietrich", true);
        DBManager.linkContact(other, second);
        // get(0) is the first friend, as the next assertion shows. The call returns 1, and
        // afterwards only the second friend and its link to the other contact remain.
        assertEquals(1, DBManager.unlinkFriend(DBManager.loadFriends().get(0)));
        assertFalse(DBManager.friendExists("100001"));
        assertNull(storedContact(contact.getId()).getFkLinkedFacebookContact());
        assertEquals(second.getId(), (long) storedContact(other.getId()).getFkLinkedFacebookContact());
        assertEquals(1, DBManager.loadFriends().size());
    }
}

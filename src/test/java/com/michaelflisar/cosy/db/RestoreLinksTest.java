/*
 * Covers two ways into the same link restore. The first test links two contacts through the
 * screens, reinstalls, re-creates one friend under a new name and relaunches, then checks the
 * message and each contact's stored link, read back by name. The second calls
 * DBManager.autoImportContacts directly on contacts built by marked, which persists a chosen link
 * and puts a friend id in the display name the way the contact scan presents a marker. The
 * returned count is the number of links changed.
 */
package com.michaelflisar.cosy.db;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Job 10: contacts that carry id markers, and a database without links (after a reinstall): the dashboard's first load
// links each marked contact to the friend with that id, creating the friend when missing, and counts them.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreLinksTest {

    /**
     * Looks the row up by name, so the contact names within each test must be unique.
     */
    private static DBPhoneContact contact(String name) {
        return MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.name.eq(name));
    }

    @Test
    public void markedContactsAreLinkedAgainAfterAReinstall() throws Exception {
        // The friends exist before the start, so the contacts' Link buttons can offer them.
        DBManager.createFriend("100001", null, null, "Anna Berger", true);
        DBManager.createFriend("100002", null, null, "Ben Carter", true);
        try (AppRun run = AppRun.withContacts("name: Anna Berger\n\nname: Ben Carter\n\nname: Clara Dietrich\n").start()) {
            // Each Link button is found in the row named after the contact, and the friend of the
            // same name is then picked.
            run.tap("Non-personalised ads").tap("Contacts").tap("Anna Berger", R.id.btLink).tap("Anna Berger");
            run.tap("Ben Carter", R.id.btLink).tap("Ben Carter");

            // Only the markers written into the contacts remain for the relaunch to restore from.
            run.reinstall();
            // This friend exists at relaunch under another name, so its contact is linked to it.
            // The first friend is missing and gets created from the marker under the contact's
            // name.
            DBFriend ben = DBManager.createFriend("100002", null, null, "Ben C.", true);   // imported again before the first start
            run.relaunch();
            // Both links count toward the message: the one to the existing friend and the one to
            // the created friend.
            assertTrue(run.texts().contains("2 links restored from your contacts"));
            DBFriend anna = DBManager.findFriendByExportedId("100001");
            assertEquals("Anna Berger", anna.getName());
            assertEquals(anna.getId(), (long) contact("Anna Berger").getFkLinkedFacebookContact());
            assertEquals(ben.getId(), (long) contact("Ben Carter").getFkLinkedFacebookContact());
            // The third contact was never linked, so it carries no marker and stays unlinked.
            assertEquals(null, contact("Clara Dietrich").getFkLinkedFacebookContact());
        }
    }

    @Test
    public void aLinkToAnotherOrAMissingFriendFollowsTheMarkerAndAMatchingOneStays() {
        DBFriend ben = DBManager.createFriend("100002", null, null, "Ben Carter", true);
        DBFriend other = DBManager.createFriend("100009", null, null, "Someone Else", true);
        // Three cases: a marker for one friend with a link to another, a marker for no stored
        // friend with a link to an id used by no friend created here, and a marker matching its
        // link.
        LoadedPhoneContact linkedElsewhere = marked(DBManager.createPhoneContact(1, 1, 1L, "Ben Carter", "k1", 0, null, true), "100002", other.getId());
        LoadedPhoneContact linkedToGone = marked(DBManager.createPhoneContact(1, 2, 2L, "Dora Engel", "k2", 0, null, true), "100004", 77L);
        LoadedPhoneContact linkedRight = marked(DBManager.createPhoneContact(1, 3, 3L, "Ben C.", "k3", 0, null, true), "100002", ben.getId());
        ArrayList<LoadedFriend> friends = new ArrayList<>(DBManager.loadFriends());

        // The count is 2, for the two changed links; the matching one is left alone and not
        // counted.
        int count = DBManager.autoImportContacts(new LoadedPhoneContactsData(new ArrayList<>(Arrays.asList(linkedElsewhere, linkedToGone, linkedRight)), new ArrayList<>()), friends);
        assertEquals(2, count);
        assertEquals(ben.getId(), (long) contact("Ben Carter").getFkLinkedFacebookContact());
        // The friend for the unknown marker is created during the call, so it can only be looked
        // up afterwards.
        assertEquals(DBManager.findFriendByExportedId("100004").getId(), (long) contact("Dora Engel").getFkLinkedFacebookContact());
        assertEquals(ben.getId(), (long) contact("Ben C.").getFkLinkedFacebookContact());
    }

    /**
     * The link is persisted first so that autoImportContacts sees it as stored, and then the row
     * is wrapped with the id in its display name.
     */
    private static LoadedPhoneContact marked(DBPhoneContact stored, String exportedId, long linkedFriendId) {
        stored.setFkLinkedFacebookContact(linkedFriendId);
        MainApp.getDatabase().persist(stored);
        LoadedPhoneContact contact = new LoadedPhoneContact(stored);
        contact.setDisplayName(exportedId);   // the marker the scan read
        return contact;
    }
}

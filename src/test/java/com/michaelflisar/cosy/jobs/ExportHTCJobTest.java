/*
 * Checks the export job that writes a friend-id block into contact notes. Contacts are loaded
 * through RxManager, three of them are linked to newly created friends, and the export is started
 * from the drawer. Every note row in the contacts provider is then read back and compared with the
 * text expected per contact.
 */
package com.michaelflisar.cosy.jobs;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 22: the export/import list's third entry writes the linked friends' ids into the contacts' notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class ExportHTCJobTest {

    @Test
    public void linkedContactsGetTheirFriendsIdInTheNoteAndUnlinkedOnesLoseIt() throws Exception {
        // The second contact has two note rows, one from its note field and one from a raw data
        // row. The third carries an old block but stays unlinked, and the fourth has no note at
        // all.
        try (AppRun run = AppRun.withContacts("name: Anna Berger\nnote: Call later\n\n"
                + "name: Ben Carter\nnote: <HTCData><Facebook>id:1/friendof:2</Facebook></HTCData>old\ndata: vnd.android.cursor.item/note | data1=second\n\n"
                + "name: David Evans\nnote: x<HTCData><Facebook>id:100007/friendof:0</Facebook></HTCData>y\n\n"
                + "name: Emma Fischer\n").start()) {
            // The consent dialog has to be answered before the main screen takes any other tap.
            run.tap("Non-personalised ads");
            // Each visible contact is mapped by name prefix to a fixed id. The contact that
            // matches no prefix gets null and stays unlinked, which is the case where the export
            // removes the block.
            for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false)) {
                String id = c.getName().startsWith("Anna") ? "100001" : c.getName().startsWith("Ben") ? "100002" : c.getName().startsWith("Emma") ? "100005" : null;
                if (id != null)
                    DBManager.linkContact(c, DBManager.createFriend(id, null, null, c.getName(), true));
            }
            // The friends were created after the app had loaded its list, so that list is reset
            // before the export runs.
            RxManager.getInstance().resetFriends();

            run.openDrawer().tap("Export / import").tap("Export to contact notes").tap("OK");
            // The count of three is the three linked contacts, even though one of them has no note
            // row to write.
            assertTrue(run.screen(), run.texts().contains("3 contacts exported"));

            // Notes are keyed by display name. A contact with several note rows gets them joined
            // with " | " in cursor order, so the second contact's two rows become one string of
            // the form "…old | …second".
            Map<String, String> notes = new TreeMap<>();
            try (Cursor c = MainApp.getInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Note.NOTE}, ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null)) {
                // Column 0 is the display name and column 1 the note text, in the order of the
                // projection above.
                while (c.moveToNext())
                    notes.merge(c.getString(0), c.getString(1), (a, b) -> a + " | " + b);
            }
            Map<String, String> expected = new TreeMap<>();
            // no login import done, so no own id: "0" stands in for it
            expected.put("Anna Berger", "<HTCData><Facebook>id:100001/friendof:0</Facebook></HTCData>Call later");
            // each of Ben's two notes gets the block once
            expected.put("Ben Carter", "<HTCData><Facebook>id:100002/friendof:0</Facebook></HTCData>old | <HTCData><Facebook>id:100002/friendof:0</Facebook></HTCData>second");
            expected.put("David Evans", "xy"); // not linked: the block goes
            assertEquals(expected, notes); // Emma has no note row: the code writes none
        }
    }
}

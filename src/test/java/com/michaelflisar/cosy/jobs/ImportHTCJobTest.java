/*
 * Checks the import that turns id blocks in contact notes into friends. One friend is created
 * before the app starts so that it counts as known. The import runs from the UI, and then the
 * result dialog, the new friend's name and the main screen's friend count are checked.
 */
package com.michaelflisar.cosy.jobs;

import com.michaelflisar.cosy.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Job 9: contacts whose note holds an HTC Facebook block become friends with those ids; the result counts new and
// known ones.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportHTCJobTest {

    @Test
    public void friendIdsInHtcNotesBecomeFriends() throws Exception {
        DBManager.createFriend("100002", null, null, "Ben C.", true);
        try (AppRun run = AppRun.withContacts("name: Anna Berger\nnote: <HTCData><Facebook>id:100001/friendof:100000</Facebook></HTCData>\n\n"
                + "name: Ben Carter\nnote: <HTCData><Facebook>id:100002</Facebook></HTCData>\n\n"
                + "name: Clara Dietrich\nnote: <Facebook>id:100003</Facebook>\n").start()) {
            run.tap("Non-personalised ads").tap("Import").tap("Import from HTC contact notes");
            // The first contact is new, and the second was created above, so it counts as known.
            // The third note's block lacks the outer wrapper and is ignored.
            assertTrue(run.texts().contains("1 friends added, 1 already known."));
            // The new friend takes the display name of the contact it came from.
            assertEquals("Anna Berger", DBManager.findFriendByExportedId("100001").getName());
            assertFalse(DBManager.friendExists("100003"));   // not an HTC block
            run.tap("OK");
            // Two is the friend created in advance plus the one that was imported.
            assertEquals("2", run.textBefore("Friends"));
        }
    }
}

/*
 * Robolectric test of the friend details screen. A friend row and a matching phone contact are
 * created, and the two are linked by hand from the friends list. The details screen is checked for
 * the name, the avatar and the picture request it sends. The test then renames the friend through
 * the edit menu and deletes it, checking that the database, the contact's link and the exported
 * markers follow each step.
 */
package com.michaelflisar.cosy.activities;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import static com.michaelflisar.cosy.utils.ContactMarkerExportTest.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: a friend's details; rename and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class FriendInfoActivityTest {

    @Test
    public void detailsRenameAndDelete() throws Exception {
        // The friend row is in the database before the app starts, under the same id that the
        // friends text below uses.
        DBManager.createFriend("300001", null, null, "Otto Oak", true);
        try (AppRun run = AppRun.withContacts("name: Otto Oak\nphone: +43 660 1111111\n")
                .friendsText("me: 300000;Rita Runner;rita.runner\n300001;Otto Oak;otto.oak\n").start().tap("Non-personalised ads")) {
            // linked by hand in the friends list: the row's link button, then the contact
            run.tap("Friends").tap("Otto Oak", R.id.btLink).tap("Otto Oak");
            // Linking writes one marker; the count is checked again after the delete.
            assertEquals(1, markers().size());

            run.tap("Otto Oak");
            assertTrue(run.activity() instanceof FriendInfoActivity);
            assertEquals("Otto Oak", run.<TextView>view(R.id.nameText).getText().toString());
            assertNotNull(run.<ImageView>view(R.id.avatarImage).getDrawable());
            // The avatar request for this friend id and size must have reached the test server.
            assertTrue(run.server().requests().contains("GET /graph.facebook.com/300001/picture?type=large&width=720&height=720"));

            // The menu item is clicked through the activity's shadow, and settle then lets the
            // rename dialog appear.
            shadowOf(run.<Activity>activity()).clickMenuItem(R.id.menu_edit);
            run.settle();
            // The rename dialog's input field, filled in with the current name.
            EditText name = run.view(android.R.id.input);
            assertEquals("Otto Oak", name.getText().toString());
            name.setText("Otto the Oak");
            run.tap("OK");
            assertEquals("Otto the Oak", run.<TextView>view(R.id.nameText).getText().toString());
            // The new name must reach both the screen and the database row.
            assertEquals("Otto the Oak", DBManager.getFriendCountAndName("300001").second);

            shadowOf(run.<Activity>activity()).clickMenuItem(R.id.menu_delete);
            run.settle();
            // Deleting removes the friend and also clears the contact's link and its marker, so
            // nothing points at the deleted id.
            assertFalse(DBManager.friendExists("300001"));
            // get(0) works because there is only one phone contact in this run.
            assertNull(MainApp.getDatabase().queryList(DBPhoneContact.table, new DBPhoneContact(), null).get(0).getFkLinkedFacebookContact());
            assertEquals(0, markers().size());
        }
    }
}

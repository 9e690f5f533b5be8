/*
 * Links two contacts to friends through the contact list and checks the marker rows written into
 * the contacts provider. It then checks that the Automatic export setting removes and restores
 * them, and that a fresh start reads each marker back as the friend's id. Markers are found as Im
 * data rows with a custom protocol label, both among the contacts and in the profile.
 */
package com.michaelflisar.cosy.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

// Job 14: with automatic export on, a link writes the friend's id, encrypted, into the contact; switching the setting
// off removes the markers, on again writes them back; the next scan reads each one back as the friend's id.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactMarkerExportTest {

    /** The marker rows in the contacts and in the profile: "<raw contact id> <data1>". */
    public static List<String> markers() {
        List<String> markers = new ArrayList<>();
        // The profile's data is queried too, so a marker on the "me" card would be counted.
        for (Uri uri : new Uri[]{ContactsContract.Data.CONTENT_URI, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data")}) {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"raw_contact_id", "data1"},
                    "mimetype = 'vnd.android.cursor.item/im' AND data5 = -1 AND data6 = 'CoSy - FB'", null, null)) {
                while (c.moveToNext())
                    markers.add(c.getLong(0) + " " + c.getString(1));
            }
        }
        return markers;
    }

    @Test
    public void linksAreExportedRemovedAndWrittenBackAndReadOnTheNextScan() throws Exception {
        DBManager.createFriend("100001", null, null, "Anna Berger", true);
        DBManager.createFriend("100002", null, null, "Ben Carter", true);
        try (AppRun run = AppRun.withContacts("name: Anna Berger\n\nname: Ben Carter\n\nname: Clara Dietrich\n").start()) {
            // For each contact, the link button in its row is tapped, then its name again in what
            // that button opened.
            run.tap("Non-personalised ads").tap("Contacts").tap("Anna Berger", R.id.btLink).tap("Anna Berger");
            run.tap("Ben Carter", R.id.btLink).tap("Ben Carter");
            List<String> exported = markers();
            assertEquals(2, exported.size());
            assertFalse(exported.toString().contains("10000"));   // encrypted

            run.activity().onBackPressed();
            run.settle().openDrawer().tap("Settings").tap("Automatic export");
            assertEquals(0, markers().size());
            assertFalse(MainApp.getPrefs().automaticExport());
            run.tap("Automatic export");
            // Equal lists mean each raw contact gets back the same data1, so the same id encrypts
            // to the same text each time.
            assertEquals(exported, markers());

            run.restartApp().relaunch();
            List<String> read = new ArrayList<>();
            for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true))
                read.add(c.getName() + " " + c.getDisplayName());
            // getDisplayName carries the id read from the marker; Clara has none, and string
            // concatenation prints "null".
            assertEquals(Arrays.asList("Anna Berger 100001", "Ben Carter 100002", "Clara Dietrich null"), read);
        }
    }
}

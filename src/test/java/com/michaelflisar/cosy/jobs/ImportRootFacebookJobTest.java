/*
 * Checks the root import that reads friends from the Facebook app's contacts database. A package
 * and its data directory are faked beside the app's own. The sqlite3 command line tool on the host
 * builds the contacts table, and one friend is created in advance. The import, started from the
 * UI, must then add the other two with their display names intact.
 */
package com.michaelflisar.cosy.jobs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: friends read with root from the Facebook app's contacts database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class ImportRootFacebookJobTest {

    @Test
    public void contactsTableOfTheFacebookAppBecomesFriends() throws Exception {
        try (AppRun run = AppRun.with(null).start().tap("Non-personalised ads")) {
            // the job copies its sqlite3 to the device path /data/data/<package>/files (.ci/run makes it writable)
            new File("/data/data/" + MainApp.getInstance().getPackageName() + "/files").mkdirs();
            // the Facebook app is installed, its data directory beside the app's as on the device
            File own = new File(MainApp.getInstance().getApplicationInfo().dataDir);
            PackageInfo facebook = new PackageInfo();
            facebook.packageName = "com.facebook.katana";
            facebook.applicationInfo = new ApplicationInfo();
            facebook.applicationInfo.packageName = facebook.packageName;
            // The directory name is the app's own with its package name swapped out. For example,
            // ".../<app package>" becomes ".../com.facebook.katana" in the same parent.
            facebook.applicationInfo.dataDir = new File(own.getParentFile(), own.getName().replace(MainApp.getInstance().getPackageName(), facebook.packageName)).getPath();
            // Registering the package with Robolectric's package manager makes lookups for
            // com.facebook.katana find it, along with its data directory.
            shadowOf(MainApp.getInstance().getPackageManager()).installPackage(facebook);
            File db = new File(facebook.applicationInfo.dataDir, "databases/contacts_db2");
            // mkdirs returns true only if it created the directory, so this also confirms the
            // database starts from nothing.
            assertTrue(db.getParentFile().mkdirs());
            // The rows cover an apostrophe, which SQL doubles so that 'O''Pine' stores O'Pine.
            // They also cover unusual data values and a NULL data column.
            Process sqlite = new ProcessBuilder("sqlite3", db.getPath(), "CREATE TABLE contacts (internal_id INTEGER PRIMARY KEY,"
                    + " contact_id TEXT, fbid TEXT, first_name TEXT, last_name TEXT, display_name TEXT, data TEXT);"
                    + "INSERT INTO contacts VALUES (1, 'c1', '400001', 'Otto', 'Oak', 'Otto Oak', '{}');"
                    + "INSERT INTO contacts VALUES (2, 'c2', '400002', 'Paula', 'O''Pine', 'Paula O''Pine', 'x,y');"
                    + "INSERT INTO contacts VALUES (3, 'c3', '400003', 'Tina', 'Teak', 'Tina Teak', NULL);").start();
            // A non-zero exit code would mean some statement failed, and the import below would
            // then read an incomplete table.
            assertEquals(0, sqlite.waitFor());
            // Creating this friend in advance makes 400003 the one that counts as already known.
            DBManager.createFriend("400003", null, null, "Tina Teak", true);

            run.tap("Import").tap("Read the Facebook app's database (root)").tap("Continue");
            assertTrue(run.screen(), run.texts().contains("2 friends added, 1 already known."));
            assertEquals("Otto Oak", DBManager.getFriendCountAndName("400001").second);
            // The apostrophe stored through SQL escaping comes back as a single character.
            assertEquals("Paula O'Pine", DBManager.getFriendCountAndName("400002").second);
        }
    }
}

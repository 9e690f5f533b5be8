/*
 * Exports a backup through the drawer, reinstalls the app, imports it, and checks that the friends
 * and each contact's link come back. Before that, it imports a file that is no backup and expects
 * an error toast and the file left unchanged. After the export it adds an extra entry to the
 * archive, which the import must pass over. Links are compared by contact name and friend facebook
 * id, not by row id, because the import gives friends new row ids. The file picker is answered by
 * hand with a file URI from a temporary folder.
 */
package com.michaelflisar.cosy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.rx.RxManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Job 21: backup export from the drawer, then import into a fresh install of the app on the same phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class BackupUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The drawer's export/import list, then the entry and the file the user picks in the system's picker. */
    private static void backup(AppRun run, String entry, File file) {
        run.openDrawer().tap("Export / import").tap(entry);
        // The last outgoing intent is the picker; answering it with RESULT_OK and the file's URI
        // stands for the user's choice.
        run.answer(run.external().get(run.external().size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** contact name -> facebook id of the friend its stored link points at. */
    private static Map<String, String> links() {
        // A TreeMap orders by contact name, so two maps compare equal whatever order the contacts
        // load in, and it accepts the null of an unlinked contact as a value.
        Map<String, String> links = new TreeMap<>();
        for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false)) {
            Long friend = c.getDbContact().getFkLinkedFacebookContact();
            // Follows the row id to the friend and keeps its facebook id, which survives the
            // import while the row id does not.
            links.put(c.getName(), friend == null ? null : MainApp.getDatabase().fetchByCriterion(DBFriend.class, DBFriend.rowIdProperty.eq(friend)).getFacebookId());
        }
        return links;
    }

    @Test
    public void exportThenImportIntoAFreshInstallRestoresFriendsAndLinks() throws Exception {
        File zip = new File(tmp.getRoot(), "cosy.backup");
        try (AppRun run = AppRun.withContacts("name: Anna Berger\nphone: +49 170 1111111\n\nname: Ben Carter\nphone: +49 171 3333333\n\n"
                + "name: Clara Dietrich\nphone: 030 4444444\n").start()) {
            run.tap("Non-personalised ads");
            // before any export, a picked file that is no backup: the error shows and the file stays as it was
            File list = new File(tmp.getRoot(), "shopping-list.txt");
            Files.write(list.toPath(), "milk\neggs\nbread\n".getBytes(StandardCharsets.UTF_8));
            backup(run, "Import data", list);
            // The toast text is also the assertion's message, so a different error prints itself.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("No such file or directory"));
            assertEquals("milk\neggs\nbread\n", new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));

            MainApp.getPrefs().automaticExport(false); // no id markers in the contacts: the links come back from the backup only
            DBManager.createFriend("100009", null, null, "Gone Friend", true); // deleted below: the friends' row ids change on import
            DBFriend anna = DBManager.createFriend("100001", null, null, "Anna B.", true);
            DBFriend ben = DBManager.createFriend("100002", null, null, "Ben C.", true);
            // Only two friends are expected after the import, so the one passed here, the first
            // that loadFriends returns, must not come back.
            DBManager.unlinkFriend(DBManager.loadFriends().get(0));
            for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false))
                DBManager.linkContact(c, c.getName().startsWith("Anna") ? anna : c.getName().startsWith("Ben") ? ben : null);
            Map<String, String> linked = links();

            backup(run, "Export data", zip);
            try (ZipFile z = new ZipFile(zip)) {
                assertEquals(3, z.size());
            }
            assertEquals(linked, links()); // the export leaves the app's contact list whole
            // a note that the user added to the archive: the import passes over it
            File plain = new File(tmp.getRoot(), "plain.zip");
            // Copies each entry under the same name, adds "readme.txt" of 4096 zero bytes, and
            // then moves the result over the export.
            try (ZipFile z = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(plain))) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    z.getInputStream(e).transferTo(out);
                }
                out.putNextEntry(new ZipEntry("readme.txt"));
                out.write(new byte[4096]);
            }
            Files.move(plain.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);

            run.reinstall().relaunch();
            run.tap("Non-personalised ads");
            // The fresh install starts with no friends, so everything after the import comes from
            // the archive.
            assertEquals(0, DBManager.loadFriends().size());
            // Kept to prove that the screen is restarted after the import's dialog.
            MainActivity before = run.activity();
            backup(run, "Import data", zip);
            run.tap("OK"); // the result dialog; the app restarts its screen
            assertNotSame(before, run.activity());
            assertEquals(2, DBManager.loadFriends().size());
            // Same names and facebook ids as before the export, including Clara's null.
            assertEquals(linked, links());
            try (ZipFile z = new ZipFile(zip)) {
                assertEquals(3, z.size()); // rewritten from this install's files, nothing of the old archive left
            }
        }
    }
}

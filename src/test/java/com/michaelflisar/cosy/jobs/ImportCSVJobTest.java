/*
 * Checks the CSV friends import from start to end. A file is written into a temporary folder and
 * the import is started from the UI. The document picker intent that the import sends is answered
 * with a document URI from a provider installed over that folder. The friend rows that result are
 * then checked.
 */
package com.michaelflisar.cosy.jobs;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.michaelflisar.cosy.db.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;
import standin.DocumentsProviderStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: friends imported from a CSV file that the user picks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class ImportCSVJobTest {

    /**
     * This gives each test a fresh directory that is deleted afterwards, and it is also the root
     * that the documents provider serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedFileBecomesFriends() throws Exception {
        File csv = tmp.newFile("friends.csv");
        // Lines starting with // are skipped, so the line for 300002 adds nothing. Profile URLs
        // and bare profile names are both accepted. Otto's URL appears twice, which is how one
        // line ends up counted as already known.
        Files.write(csv.toPath(), ("// my friends\nhttps://www.facebook.com/otto.oak;Otto O.\n//300002;Paula Pine\ntina.teak\n"
                + "300003;Gina Gone\nhttps://www.facebook.com/otto.oak;Otto again\n").getBytes(StandardCharsets.UTF_8));
        // The script sets the server's friends, and the "me:" line is the user. The trailing
        // "gone" marks the profile of 300003 as unavailable, so that line adds nobody.
        try (AppRun run = AppRun.with(null).friendsText("me: 300000;Rita Runner;rita.runner\n300001;Otto Oak;otto.oak\n300002;Paula Pine;\n"
                + "300003;Gina Gone;gina.gone;gone\n300006;Tina Teak;tina.teak\n").start().tap("Non-personalised ads")) {
            run.tap("Import").tap("Import a CSV file").tap("Continue");
            // The picker is the last intent sent outside the app. The real GET_CONTENT request is
            // wrapped inside it as EXTRA_INTENT, as a chooser does.
            List<Intent> picker = run.external();
            Intent pick = picker.get(picker.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertTrue(pick.getType(), ClipDescription.compareMimeTypes("text/csv", pick.getType()));
            // the user picks the file in the documents picker
            DocumentsProviderStandIn.install(tmp.getRoot());
            // The document id is the file name relative to the installed root.
            Uri picked = DocumentsContract.buildDocumentUri(DocumentsProviderStandIn.AUTHORITY, csv.getName());
            // The result goes to the activity that started the picker intent, as if the user had
            // chosen the file.
            run.answer(picker.get(picker.size() - 1), Activity.RESULT_OK, new Intent().setData(picked));

            assertTrue(run.screen(), run.texts().contains("2 friends added, 1 already known."));
            // The name from the CSV line wins over the server's name "Otto Oak".
            assertEquals("Otto O.", DBManager.getFriendCountAndName("300001").second);
            assertEquals("Tina Teak", DBManager.getFriendCountAndName("300006").second);
            assertFalse(DBManager.friendExists("300002"));
            assertFalse(DBManager.friendExists("300003"));
        }
    }
}

/*
 * Robolectric test of the contact details screen. It turns on the image history through the
 * settings with a picked document tree, then writes one history image for the contact straight
 * into that tree. It then opens the contact, checks the shown details and the image dialog, and
 * replaces the photo from the history list. The last checks compare pixel colors of the new photo
 * and of the single file left in the history folder, showing that the swap went both ways.
 */
package com.michaelflisar.cosy.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.history.HistoryImageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;

import standin.AppRun;
import standin.DocumentsProviderStandIn;

import static com.michaelflisar.cosy.services.PhotoSyncTest.assertColor;
import static com.michaelflisar.cosy.services.PhotoSyncTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Job 15: a contact row opens its details; with the history on (a folder picked in the settings), the images kept for
// the contact are listed, and one chosen replaces the contact's photo, the current one going to the history first.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactInfoActivityTest {

    /**
     * Backs the document tree, so the history files are real files that the test can write and
     * list.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void detailsShowTheContactAndAHistoryImageReplacesThePhoto() throws Exception {
        // Installed before the app starts, so the picker answer below can point into this folder.
        DocumentsProviderStandIn documents = DocumentsProviderStandIn.install(storage.getRoot());
        try (AppRun run = AppRun.withContacts("name: Anna Berger\naccount: com.google | alex@gmail.com\nphone: mobile | +49 170 1111111\nphoto: #3366CC\n").start()) {
            run.tap("Non-personalised ads").openDrawer().tap("Settings").tap("Keep replaced images");
            // The last external intent launched is the folder picker opened by the settings
            // switch.
            Intent picker = run.external().get(run.external().size() - 1);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
            // Answering with the History tree sets the history folder, and onBackPressed then
            // leaves the settings.
            run.answer(picker, Activity.RESULT_OK, new Intent().setData(documents.tree("History")));
            run.activity().onBackPressed();

            // an image that an earlier sync kept for Anna
            DBPhoneContact anna = MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.name.eq("Anna Berger"));
            Bitmap kept = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            // A solid color unlike the contact's own photo, so the later pixel checks can tell
            // which image ended up where.
            kept.eraseColor(0xFF22AA44);
            // new Date(0) puts a fixed timestamp in the name. The file goes straight into the
            // folder without any sync run.
            try (FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "History/" + HistoryImageManager.buildFileName(anna, new Date(0))))) {
                kept.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // Settles first, then opens the contact's details from the contacts list.
            run.settle().tap("Contacts").tap("Anna Berger");
            assertTrue(run.texts().containsAll(Arrays.asList("Anna Berger", "+49 170 1111111", "Google (alex@gmail.com)")));
            // Tapping the image must open a dialog, which is dismissed with Back.
            assertTrue(run.tap(R.id.ivImage).dialogShown());
            run.tap("Back");

            RecyclerView history = run.activity().findViewById(R.id.rvHistory);
            // Exactly one entry: the file written above.
            assertEquals(1, history.getAdapter().getItemCount());
            // Clicking the history row offers the replace choice tapped next.
            history.getChildAt(0).performClick();
            run.settle().tap("Replace and keep the current image in the history");
            // The contact's photo now has the color of the kept image.
            assertColor(0x22AA44, photo("Anna Berger"), 6);
            // Only png files are counted, and after the swap the folder must still hold exactly
            // one.
            File[] files = new File(storage.getRoot(), "History").listFiles((dir, name) -> name.endsWith(".png"));
            assertEquals(1, files.length);   // the photo Anna had; the chosen image is her photo now
            // Sampled at 48,48; the file left in the folder has the photo's former color.
            assertColor(0x3366CC, BitmapFactory.decodeFile(files[0].getPath()).getPixel(48, 48), 6);
        }
    }
}

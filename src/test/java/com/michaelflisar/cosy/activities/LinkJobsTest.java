/*
 * Robolectric tests of linking phone contacts to friends in three ways: through ranked name
 * matches on the link screen, by hand from the contacts and friends lists with their filters and
 * sorting, and through the profile card of the contact marked as me. Each test puts friends into
 * the database, starts the app with a fixed set of four contacts, and checks links through linkOf,
 * the exported marker count and the dashboard's linked-contacts count. The helpers painted and
 * select draw a drawable into a bitmap, and change a spinner and then settle.
 */
package com.michaelflisar.cosy.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppRun;

import static com.michaelflisar.cosy.utils.ContactMarkerExportTest.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 11, 12 and 13: linking contacts to friends by name similarity, by hand in the lists, and the "me" profile.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkJobsTest {

    /**
     * Four contacts. The first two share an account, one is on a local phone account, and one has
     * no account and is marked as me; only the first has a photo. The filters and counts below
     * depend on this set.
     */
    static final String CONTACTS = "name: Anna Berger\naccount: com.google | alex@gmail.com\nphone: +49 170 1111111\nphoto: #3366CC\n\n"
            + "name: Ben Carter\naccount: com.google | alex@gmail.com\n\n"
            + "name: Dora Engel\naccount: com.android.localcontacts | Phone\nphone: 030 4444444\n\n"
            + "name: Alex Tester\nme: yes\n";

    /**
     * Friend ids are built as 10000 followed by the index, so the first friend gets 100000.
     * Friends are created before the app starts.
     */
    private static AppRun start(String... friends) throws Exception {
        for (int i = 0; i < friends.length; i++)
            DBManager.createFriend("10000" + i, null, null, friends[i], true);
        // Tapping the non-personalised ads choice is the first step of every run.
        return AppRun.withContacts(CONTACTS).start().tap("Non-personalised ads");
    }

    /**
     * Returns the linked friend's name or null. The contact's foreign key is the friend's row id,
     * not its friend id.
     */
    private static String linkOf(String contact) {
        // queryOne by name relies on every name in CONTACTS being unique.
        Long id = MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.name.eq(contact)).getFkLinkedFacebookContact();
        return id == null ? null : MainApp.getDatabase().queryOne(DBFriend.table, new DBFriend(), DBFriend.rowIdProperty.eq(id)).getName();
    }

    @Test
    public void similarNamesAreListedByRankAndTheSelectedRowsLinked() throws Exception {
        try (AppRun run = start("Anna Berger", "Ben Carter", "Benjamin Carter", "Zoe Young")) {
            run.tap("Link");
            List<String> texts = run.texts();
            // The top score band's header comes before the matching contact row.
            assertTrue(texts.indexOf("Best matches 90 to 100") < texts.indexOf("Ben Carter"));
            assertTrue(texts.contains("Best matches 40 to 50"));   // Dora Engel's best guess is poor
            // llRight opens the friend side of the row, where a different friend replaces the
            // suggestion.
            run.tap("Ben Carter", R.id.llRight).tap("Benjamin Carter");   // another friend on the right side
            // The save label counts the selected rows: 2 of 4.
            run.tap("Anna Berger").tap("Save (2 of 4)");
            assertEquals("Anna Berger", linkOf("Anna Berger"));
            assertEquals("Benjamin Carter", linkOf("Ben Carter"));
            assertNull(linkOf("Dora Engel"));
            // One marker for each link saved.
            assertEquals(2, markers().size());
            // textBefore reads the count shown just before its label on the dashboard.
            assertEquals("2", run.textBefore("Linked contacts"));

            // a friend deleted in its details is no longer offered: only the contact Anna Berger is left
            run.tap("Friends").tap("Anna Berger");
            shadowOf(run.<android.app.Activity>activity()).clickMenuItem(R.id.menu_delete);
            run.settle().activity().onBackPressed();
            run.settle().tap("Link");
            // After the delete the name appears only once, for the contact; run.screen() is the
            // failure message.
            assertEquals(run.screen(), 1, Collections.frequency(run.texts(), "Anna Berger"));
        }
    }

    @Test
    public void listsFilterSortAndLinkAndUnlinkByHand() throws Exception {
        try (AppRun run = start("Anna Berger", "Ben Carter", "Zoe Young")) {
            run.openDrawer().tap("Contacts");
            // The contact row's link button, then the friend with the same name in the chooser.
            run.tap("Ben Carter", R.id.btLink).tap("Ben Carter");
            assertEquals("Ben Carter", linkOf("Ben Carter"));
            // Position 1 of the image filter leaves a single row, with the count line right above
            // it.
            select(run, R.id.spFilterImage, 1);
            assertEquals("1 of 3 shown", run.texts().get(run.texts().indexOf("Anna Berger") - 1));
            // Each filter is put back to position 0 before the next one, so the filters are
            // checked one at a time.
            select(run, R.id.spFilterImage, 0);
            select(run, R.id.spFilterSource, 3);   // the "Phone" account
            assertTrue(run.texts().containsAll(Arrays.asList("1 of 3 shown", "Dora Engel")));
            select(run, R.id.spFilterSource, 0);
            select(run, R.id.spFilterAutoSync, 2);   // unlinked
            assertFalse(run.texts().contains("Ben Carter"));
            select(run, R.id.spFilterAutoSync, 0);
            ((EditText) run.activity().findViewById(R.id.etSearch)).setText("er");
            run.settle();
            assertFalse(run.texts().contains("Dora Engel"));
            ((EditText) run.activity().findViewById(R.id.etSearch)).setText("");
            run.settle();
            // Sorting by name descending puts later names first.
            shadowOf(run.<android.app.Activity>activity()).clickMenuItem(R.id.menu_sort_name_desc);
            List<String> texts = run.settle().texts();
            assertTrue(texts.indexOf("Dora Engel") < texts.indexOf("Anna Berger"));

            // On a linked row, the link button offers to remove the link instead of showing the
            // chooser.
            run.tap("Ben Carter", R.id.btLink).tap("Remove link");
            assertNull(linkOf("Ben Carter"));
            run.activity().onBackPressed();
            // From the friends side the chooser lists contacts, so a friend can be linked to a
            // contact with a different name.
            run.settle().openDrawer().tap("Friends").tap("Zoe Young", R.id.btLink).tap("Dora Engel");
            assertEquals("Zoe Young", linkOf("Dora Engel"));
            run.activity().onBackPressed();
            // Only one link is left, because the first was removed.
            assertEquals("1", run.settle().textBefore("Linked contacts"));
            assertEquals(1, markers().size());
        }
    }

    @Test
    public void theProfileCardLinksMeToTheChosenFriend() throws Exception {
        // The me contact's namesake and one other friend.
        try (AppRun run = start("Alex Tester", "Ben Carter")) {
            // unlinked: the card shows the sync-disabled icon
            ImageView syncIcon = ((RecyclerView) run.activity().findViewById(R.id.rvMainInfos)).getChildAt(0).findViewById(R.id.ivSyncIcon);
            // painted only tells whether anything is drawn in the sync icon.
            assertTrue(painted(syncIcon.getDrawable()));
            run.tap("My profile").tap("Alex Tester");
            assertEquals("Alex Tester", linkOf("Alex Tester"));
            // The marker line starts with the me contact's raw id followed by a space.
            assertTrue(markers().get(0).startsWith(MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.name.eq("Alex Tester")).getRawId() + " "));
            View card = ((RecyclerView) run.activity().findViewById(R.id.rvMainInfos)).getChildAt(0);
            // Once the contact is linked, the overlay icon shows on the card.
            assertEquals(View.VISIBLE, card.findViewById(R.id.ivSyncIconOverlay).getVisibility());
            assertEquals("1", run.textBefore("Linked contacts"));
        }
    }

    /**
     * Draws the drawable at its intrinsic size and returns true if any pixel is not fully
     * transparent. A drawable with no intrinsic size would make createBitmap throw.
     */
    private static boolean painted(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> Color.alpha(pixel) > 0);
    }

    /**
     * Sets the spinner directly instead of opening it, then settles so the list shows the new
     * filter.
     */
    private static void select(AppRun run, int spinner, int position) {
        ((Spinner) run.activity().findViewById(spinner)).setSelection(position);
        run.settle();
    }
}

/*
 * Drives the dashboard through two launches of one AppRun. The first is a fresh start from four
 * phone contacts. Before the second launch, friends, a link, a prepared photo and an older
 * changelog mark are written straight into the database and prefs, and the app is restarted and
 * relaunched. Each count is read as the text just before its card label. The relaunch passes
 * through the report screen before the dashboard, and the drawer is opened from the toolbar's
 * navigation button.
 */
package com.michaelflisar.cosy.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 3: the dashboard that the launcher opens, on the first start and on a start after use and an update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class MainActivityTest {

    @Test
    public void cardsCountTheContactsFriendsLinksAndPendingPhotosAndAnUpdateShowsItsChangelog() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Anna Berger\nphone: +49 170 1111111\n\nname: Ben Carter\nphone: +49 171 3333333\n\n"
                + "name: Clara Dietrich\nphone: 030 4444444\n\nname: Alex Tester\nme: yes\nphoto: #CC6633\n").start()) {
            // first start ever: the contacts of the phone without "me", nothing else yet, no changelog
            List<String> texts = run.texts();
            // Four contacts are loaded, but one is marked as the user's own entry, so the Contacts
            // card shows 3, not 4.
            assertEquals("3", run.textBefore("Contacts"));
            assertEquals("0", run.textBefore("Friends"));
            assertEquals("0", run.textBefore("Linked contacts"));
            assertEquals("0", run.textBefore("Waiting for sync"));
            assertTrue(texts.contains("Step 1: import your friends"));
            assertFalse(texts.contains("Changelog"));
            // The first start already records the changelog mark, which is why no changelog shows.
            // Setting it back to 1 further down is what makes the changelog appear on the
            // relaunch.
            assertEquals(70, MainApp.getPrefs().lastChangelog());

            // the app in use: two friends, Ben linked, a new photo for Clara prepared; then updated from version 1
            List<LoadedPhoneContact> contacts = RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false);
            // The friends are written through DBManager rather than the import screens, so only
            // the dashboard's reading of the database is under test.
            DBFriend ben = DBManager.createFriend("100001", null, null, "Ben Carter", true);
            DBManager.createFriend("100003", null, null, "Clara Dietrich", true);
            for (LoadedPhoneContact c : contacts) {
                if (c.getName().equals("Ben Carter"))
                    DBManager.linkContact(c, ben);
                if (c.getName().equals("Clara Dietrich"))
                    MainApp.getDatabase().persist(c.getDbContact().setTempNewInputHash("prepared"));
            }
            MainApp.getPrefs().lastChangelog(1);
            // The restart makes the app's start see the lowered changelog mark, and the relaunch
            // opens the launcher screen in that restarted app.
            run.restartApp().relaunch();

            // the pending photo opens the report first; back on the dashboard the counts and the changelog show
            assertTrue(run.activity() instanceof ReportActivity);
            // Cancelling the report is what returns to the dashboard; without it the card checks
            // would read the report screen.
            run.tap("Cancel");
            assertTrue(run.activity() instanceof MainActivity);
            texts = run.texts();
            assertEquals("3", run.textBefore("Contacts"));
            assertEquals("2", run.textBefore("Friends"));
            assertEquals("1", run.textBefore("Linked contacts"));
            assertEquals("1", run.textBefore("Waiting for sync"));
            String screen = run.screen();
            // The whole screen text is the failure message, so a missing changelog shows what was
            // displayed instead.
            assertTrue(screen, texts.contains("Changelog"));
            assertTrue(screen, screen.contains("1.1\n• The links to your friends are also kept in the contacts"));
            // Only entries newer than the stored mark are listed, so the first version's entry is
            // left out.
            assertFalse(screen.contains("Initial version"));

            // the profile card shows the "me" contact's photo
            RecyclerView cards = run.activity().findViewById(R.id.rvMainInfos);
            // Child 0 of the card list is the profile card, and a non-null drawable shows that the
            // own contact's photo was loaded into it.
            ImageView me = cards.getChildAt(0).findViewById(R.id.ivIcon);
            assertNotNull(me.getDrawable());

            // the drawer (hamburger in the toolbar) with the counts at its entries
            run.tap("OK");
            Toolbar toolbar = run.activity().findViewById(R.id.toolbar);
            ArrayList<View> hamburger = new ArrayList<>();
            // The navigation button has no id to look up, so it is found by the toolbar's own
            // navigation content description.
            toolbar.findViewsWithText(hamburger, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            hamburger.get(0).performClick();
            // Advancing the clock lets the drawer finish opening before its texts are read.
            run.advance(1000);
            texts = run.texts();
            // The drawer's texts follow the dashboard's in the list. Cutting from Free version on
            // keeps the drawer's Contacts and Friends apart from the card labels of the same
            // names. In the drawer each count is the text after its label, not before it.
            List<String> drawer = texts.subList(texts.indexOf("Free version"), texts.size());
            assertEquals("3", drawer.get(drawer.indexOf("Contacts") + 1));
            assertEquals("2", drawer.get(drawer.indexOf("Friends") + 1));
            assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("Buy the pro version", "Settings", "About", "v1.1")));
        }
    }
}

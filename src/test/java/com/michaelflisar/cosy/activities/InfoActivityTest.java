/*
 * Robolectric test of the about screen. After the dashboard's first tutorial step, it stores known
 * counters and times in the preferences, opens the about screen and reads each value as the text
 * right after its label. It then presses each button in turn: changelog, rate, contributors and
 * libraries. Last, it checks that a restart continues the tutorial, while resetting the tutorials
 * makes the first step show again.
 */
package com.michaelflisar.cosy.activities;

import android.content.Intent;
import android.text.Html;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import java.util.List;

import static com.michaelflisar.cosy.tutorials.TutorialManagerTest.tutorial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: the about screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class InfoActivityTest {

    @Test
    public void countersTimesAndButtons() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Anna Berger\n").start()) {
            // The tutorial text is kept so it can be compared after the restarts.
            run.tap("Non-personalised ads").advance(600); // the dashboard's tutorial: each step shown once
            String first = tutorial(run.activity());
            assertEquals(Html.fromHtml(run.activity().getString(R.string.showcase_main_1)).toString(), first);
            // Written after the dashboard is up, so the about screen shows these values.
            MainApp.getPrefs().executedImageChecks(7); // as the checks left them
            MainApp.getPrefs().executedImageUpdates(4);
            MainApp.getPrefs().lastAutoSyncPrepare(1710000000000L); // every check
            MainApp.getPrefs().lastAutoSync(0L); // no run wrote images yet

            run.openDrawer().tap("About");
            List<String> texts = run.texts();
            // Each value is the text right after its label in screen order, so these lookups
            // depend on the layout's order.
            assertEquals("7", texts.get(texts.indexOf("Executed image checks") + 1));
            assertEquals("4", texts.get(texts.indexOf("Updated contact images") + 1));
            // Only the leading date is checked, not the time.
            assertTrue(texts.get(texts.indexOf("Last check") + 1).startsWith("2024-03-09"));
            // A zero last sync shows the never string instead of a time.
            assertEquals(run.activity().getString(R.string.never), texts.get(texts.indexOf("Last automatic sync") + 1));

            assertTrue(run.tap(R.id.btChangelog).dialogShown()); // the changelog
            run.tap("OK");
            run.tap(R.id.btRate);
            Intent rate = run.external().get(run.external().size() - 1);
            // The rate button launches an external intent for this app's package.
            assertEquals("market://details?id=" + MainApp.getInstance().getPackageName(), rate.getDataString());
            run.tap(R.id.btContributorsAndTranslators);
            // The contributors dialog must contain the translator entry.
            assertTrue(run.texts().contains(run.activity().getString(R.string.translator_it)));
            run.tap("OK");

            run.tap(R.id.btUsedLibraries);
            assertTrue(run.activity() instanceof LibsActivity);
            // The library list is closed here to get back to the about screen.
            run.activity().finish();
            run.settle();

            // restart: the dashboard again, its tutorial goes on with the next step; after the reset it starts again
            run.tap(R.id.btRestart).advance(600);
            assertTrue(run.activity() instanceof MainActivity);
            // A second start shows a different tutorial step, so progress is kept across restarts.
            assertNotEquals(first, tutorial(run.activity()));
            run.openDrawer().tap("About");
            run.tap(R.id.btResetTutorials);
            run.tap(R.id.btRestart).advance(600);
            // After the reset, the first step shows again.
            assertEquals(first, tutorial(run.activity()));
        }
    }
}

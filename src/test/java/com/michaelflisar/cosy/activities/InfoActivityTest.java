package com.michaelflisar.cosy.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.toptas.fancyshowcase.FancyShowCaseView;
import standin.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: the about screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class InfoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The text of the tutorial step shown over the screen, or null. */
    static String tutorial(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof FancyShowCaseView)
                return ((TextView) ((ViewGroup) decor.getChildAt(i)).getChildAt(0)).getText().toString();
        return null;
    }

    private static void about(AppRun run) {
        run.openDrawer();
        SettingsActivityTest.drawerItem(run, run.activity().getString(R.string.about)).performClick(); // not the header
        run.settle();
    }

    private static AppRun click(AppRun run, int id) {
        run.activity().findViewById(id).performClick();
        return run.settle();
    }

    @Test
    public void countersTimesAndButtons() throws Exception {
        File seed = tmp.newFile("contacts.txt");
        Files.write(seed.toPath(), "name: Anna Berger\n".getBytes(StandardCharsets.UTF_8));
        try (AppRun run = AppRun.with(seed).start()) {
            run.tap("Non-personalised ads").advance(600); // the dashboard's tutorial: each step shown once
            String first = tutorial(run.activity());
            assertEquals(Html.fromHtml(run.activity().getString(R.string.showcase_main_1)).toString(), first);
            MainApp.getPrefs().executedImageChecks(7); // as the checks left them
            MainApp.getPrefs().executedImageUpdates(4);
            MainApp.getPrefs().lastAutoSyncPrepare(1710000000000L); // every check
            MainApp.getPrefs().lastAutoSync(0L); // no run wrote images yet

            about(run);
            List<String> texts = run.texts();
            assertEquals("7", texts.get(texts.indexOf("Executed image checks") + 1));
            assertEquals("4", texts.get(texts.indexOf("Updated contact images") + 1));
            assertTrue(texts.get(texts.indexOf("Last check") + 1).startsWith("2024-03-09"));
            assertEquals(run.activity().getString(R.string.never), texts.get(texts.indexOf("Last automatic sync") + 1));

            assertTrue(click(run, R.id.btChangelog).dialogShown()); // the changelog
            run.tap("OK");
            click(run, R.id.btRate);
            Intent rate = run.external().get(run.external().size() - 1);
            assertEquals("market://details?id=" + MainApp.getInstance().getPackageName(), rate.getDataString());
            click(run, R.id.btContributorsAndTranslators);
            assertTrue(run.texts().contains(run.activity().getString(R.string.translator_it)));
            run.tap("OK");

            click(run, R.id.btUsedLibraries);
            assertTrue(run.activity() instanceof LibsActivity);
            for (int i = 0; i < 100 && !run.texts().contains("AboutLibraries"); i++) { // the list loads in an AsyncTask
                Thread.sleep(100);
                run.settle();
            }
            assertTrue(run.texts().contains("FastAdapter")); // one of the libraries the app uses
            run.activity().finish();
            run.settle();

            // restart: the dashboard again, its tutorial goes on with the next step; after the reset it starts again
            click(run, R.id.btRestart).advance(600);
            assertTrue(run.activity() instanceof MainActivity);
            assertNotEquals(first, tutorial(run.activity()));
            about(run);
            click(run, R.id.btResetTutorials);
            click(run, R.id.btRestart).advance(600);
            assertEquals(first, tutorial(run.activity()));
        }
    }
}

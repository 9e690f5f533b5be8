/*
 * Checks the login-and-scrape friends import over three runs in one app session. The first run
 * logs in with credentials through the WebView. The second reuses the stored login. The third
 * follows after the stored login is overwritten with an outdated profile name. The server script
 * sets the user, the credentials and friends marked for a missing profile name, a gone page, a
 * suggestion and a private profile. The name helper reads the database directly, so the checks see
 * what was stored, not what is shown.
 */
package com.michaelflisar.cosy.services;

import android.webkit.WebView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.NameIdPair;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;
import standin.ShadowWebViewStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: friends import by login and a scrape of the friends page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp", shadows = ShadowWebViewStandIn.class)
public class FriendsImportServiceTest {

    /**
     * Returns null when no row has that Facebook id, which the checks below treat as "not stored".
     */
    private static String name(String facebookId) {
        DBFriend f = MainApp.getDatabase().queryOne(DBFriend.table, new DBFriend(), DBFriend.facebookId.eq(facebookId));
        return f == null ? null : f.getName();
    }

    @Test
    public void loginScrapesTheFriendsAndStoresThoseWithAnId() throws Exception {
        try (AppRun run = AppRun.with(null).friendsText("me: 300000;Rita Runner;rita.runner\nlogin: rita@example.org;pw12\n300001;Otto Oak;otto.oak\n"
                + "300002;Paula Pine;\n300003;Gina Gone;gina.gone;gone\n300004;Sam Spruce;sam.spruce;suggested\n"
                + "300005;Pia Private;pia.private;private\n").start().tap("Non-personalised ads")) {
            // the settings' pause between two profile pages, off
            MainApp.getPrefs().openFriendsPagePause(0);
            // Otto exists before the import so that he is counted as already known.
            DBManager.createFriend("300001", null, null, "Otto Oak", true);
            run.tap("Import").tap("Log in and read the friends page").tap("Continue");
            WebView page = run.activity().findViewById(R.id.webview);
            // The import begins on the login page, not on the friends page.
            assertEquals("https://www.facebook.com/login.php", page.getUrl());
            // This fills and submits the login form on the shadowed WebView with the credentials
            // from the script.
            ShadowWebViewStandIn.login(page, "rita@example.org", "pw12");
            // Advancing the clock lets the timed page loads and steps of the scrape run to the
            // end.
            run.settleWithClock(30000);

            // new: Paula (no profile name), Pia (private profile, read with the login's cookies) and the user's own
            // profile; known: Otto; Gina's page is gone (no id); Sam is only a suggestion
            assertTrue(run.screen(), run.texts().contains("3 friends added, 1 already known."));
            assertEquals("Paula Pine", name("300002"));
            assertEquals("Pia Private", name("300005"));
            // The user's own profile is stored under its profile name, not under the display name
            // in the script.
            assertEquals("rita.runner", name("300000"));
            assertNull(name("300003"));
            assertNull(name("300004"));
            // The profile name of the login is also kept in the preferences.
            assertEquals("rita.runner", MainApp.getPrefs().lastFBImportName());

            // the next import offers the stored login: nothing new, the friends stored before are known
            run.tap("OK").tap("Import").tap("Log in and read the friends page");
            // The dialog's positive button is clicked through its view id.
            run.view(com.afollestad.materialdialogs.R.id.md_buttonDefaultPositive).performClick(); // "Next"
            run.settleWithClock(30000);
            // Four known is the three friends added in the first run plus Otto.
            assertTrue(run.screen(), run.texts().contains("0 friends added, 4 already known."));

            // stored before the profile name changed, the login names a friends page that is not available now: the
            // import ends with nothing found
            FacebookUtil.saveLogin(new NameIdPair("300000", "rita.old"));
            run.tap("OK").tap("Import").tap("Log in and read the friends page").tap("Next");
            run.settleWithClock(30000);
            // Not even the known friends are counted, because no friends page was read at all.
            assertTrue(run.screen(), run.texts().contains("0 friends added, 0 already known."));
        }
    }
}

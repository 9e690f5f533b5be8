/*
 * Starts an AppRun with the contacts permission withheld and steps through the setup slides. The
 * system permission request is answered once with a denial and once with a grant. The database
 * count of phone contacts shows when loading happens: none after the denial, both entries right
 * after the grant, before the dashboard is opened.
 */
package com.michaelflisar.cosy.activities;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: a start without the contacts permission goes through the setup, whose permission slide asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class SetupActivityTest {

    @Test
    public void thePermissionSlideHoldsUntilGrantedThenTheDashboardLoadsTheContacts() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Anna Berger\nphone: +49 170 1111111\n\nname: Ben Carter\nphone: +49 171 3333333\n")
                .permission(false).start()) {
            assertTrue(run.activity() instanceof SetupActivity);
            assertTrue(run.texts().contains("Welcome"));
            run.tap("Next");
            assertTrue(run.texts().contains("Permissions"));

            // without the permission the slide asks for it and stays, with a hint
            run.tap("Next");
            // A denial keeps the slide and shows the hint, and nothing may be loaded without the
            // permission.
            run.answerPermissions(false);
            List<String> texts = run.texts();
            assertTrue(texts.contains("Permissions"));
            assertTrue(texts.contains("The permission to read and write contacts is needed."));
            assertEquals(0, MainApp.getDatabase().count(DBPhoneContact.class, null));

            // granted: the next slide, and the dashboard below has loaded the contacts already
            run.tap("Next");
            // Granting moves to the next slide and loads the contacts at once, so the count is
            // already 2 before the dashboard is reached.
            run.answerPermissions(true);
            assertTrue(run.texts().contains("How it works"));
            assertEquals(2, MainApp.getDatabase().count(DBPhoneContact.class, null));

            run.tap("Next");
            run.tap("Done");
            assertTrue(run.activity() instanceof MainActivity);
            // The dashboard shows the same two contacts that were loaded at the grant.
            assertEquals("2", run.textBefore("Contacts"));
        }
    }
}

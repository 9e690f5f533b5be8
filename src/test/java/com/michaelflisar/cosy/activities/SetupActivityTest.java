package com.michaelflisar.cosy.activities;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.AppRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: a start without the contacts permission goes through the setup, whose permission slide asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class SetupActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thePermissionSlideHoldsUntilGrantedThenTheDashboardLoadsTheContacts() throws Exception {
        File seed = tmp.newFile("contacts.txt");
        Files.write(seed.toPath(), "name: Anna Berger\nphone: +49 170 1111111\n\nname: Ben Carter\nphone: +49 171 3333333\n".getBytes(StandardCharsets.UTF_8));
        try (AppRun run = AppRun.with(seed).permission(false).start()) {
            assertTrue(run.activity() instanceof SetupActivity);
            assertTrue(run.texts().contains("Welcome"));
            run.tap("Next");
            assertTrue(run.texts().contains("Permissions"));

            // without the permission the slide asks for it and stays, with a hint
            run.tap("Next");
            run.answerPermissions(false);
            List<String> texts = run.texts();
            assertTrue(texts.contains("Permissions"));
            assertTrue(texts.contains("The permission to read and write contacts is needed."));
            assertEquals(0, MainApp.getDatabase().count(DBPhoneContact.class, null));

            // granted: the next slide, and the dashboard below has loaded the contacts already
            run.tap("Next");
            run.answerPermissions(true);
            assertTrue(run.texts().contains("How it works"));
            assertEquals(2, MainApp.getDatabase().count(DBPhoneContact.class, null));

            run.tap("Next");
            run.tap("Done");
            assertTrue(run.activity() instanceof MainActivity);
            texts = run.texts();
            assertEquals("2", texts.get(texts.indexOf("Contacts") - 1));
        }
    }
}

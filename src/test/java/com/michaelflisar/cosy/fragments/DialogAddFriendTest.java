/*
 * Drives the add-friend dialog against the friends the run serves from friendsText: each line
 * gives id, name and profile name, and the first is marked as the user. Check must come before
 * Add, because Add without a found friend only shows a toast. Check fills the id, the editable
 * name and the picture fetched from the run's server. The dialog stays open across adds, so one
 * session tries a profile URL, a duplicate by profile name, a bare id and a profile link with
 * extra parameters, and Back closes it.
 */
package com.michaelflisar.cosy.fragments;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: one friend added by id, profile URL or profile name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class DialogAddFriendTest {

    @Test
    public void checkShowsTheFriendAndAddStoresItOnce() throws Exception {
        try (AppRun run = AppRun.with(null).friendsText("me: 300000;Rita Runner;rita.runner\n300001;Otto Oak;otto.oak\n300002;Paula Pine;\n300003;Tina Teak;tina.teak\n")
                .start().tap("Non-personalised ads")) {
            run.tap("Import").tap("Add a friend by hand").tap("Add");
            // Add is tried before any Check, which only brings the toast.
            assertEquals("Only a friend that was found can be added. Check the input first.", ShadowToast.getTextOfLatestToast());

            // The profile name has to be taken from the path of a URL whose host has an extra
            // subdomain.
            run.<EditText>view(R.id.etInput).setText("https://web.facebook.com/otto.oak");
            run.tap("Check");
            assertEquals("300001", run.<TextView>view(R.id.tvID).getText().toString());
            EditText name = run.view(R.id.etName);
            assertEquals("Otto Oak", name.getText().toString());
            assertNotNull(run.<ImageView>view(R.id.ivImage).getDrawable());
            // The request list is the failure message, so a mismatch shows what was fetched; the
            // picture is asked for by id at 96 by 96.
            assertTrue(run.server().requests().toString(), run.server().requests().contains("GET /graph.facebook.com/300001/picture?type=square&width=96&height=96"));
            // An emptied name field blocks the add even after a successful check.
            name.setText("");
            run.tap("Add");
            assertEquals("Please enter an id, a profile URL or a name.", ShadowToast.getTextOfLatestToast());
            name.setText("Otto O.");
            run.tap("Add");
            assertEquals("Friend added", ShadowToast.getTextOfLatestToast());
            // The edited name is stored, not the fetched one.
            assertEquals("Otto O.", DBManager.getFriendCountAndName("300001").second);

            // the dialog stays open for the next friend; the same one by its profile name is refused
            run.<EditText>view(R.id.etInput).setText("otto.oak");
            // The profile name resolves to the stored id, so the refusal quotes the stored name.
            run.tap("Check").tap("Add");
            assertEquals("Otto O. is already in your friends list.", ShadowToast.getTextOfLatestToast());
            // by id: the name comes from the profile page
            run.<EditText>view(R.id.etInput).setText("300002");
            // This friend has no profile name, so its name comes from its profile page when it is
            // found by id.
            run.tap("Check").tap("Add");
            assertTrue(DBManager.friendExists("300002"));
            // a plain http profile link with more parameters after the id
            run.<EditText>view(R.id.etInput).setText("http://www.facebook.com/profile.php?id=300003&ref=bookmarks");
            run.tap("Check").tap("Add");
            assertEquals("Tina Teak", DBManager.getFriendCountAndName("300003").second);

            // Back closes it; the dashboard counts all three
            run.tap("Back");
            assertNull(run.view(R.id.etInput));
            // Three friends were stored, and the refused duplicate added none.
            assertEquals("3", run.textBefore("Friends"));
        }
    }
}

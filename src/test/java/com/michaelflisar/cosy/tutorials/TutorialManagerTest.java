/*
 * Drives the app through AppRun to check the tutorial overlays and help menu on the main, list and
 * contact screens, the FAQ and Contact buttons, and the action of the notification that a failed
 * sync posts. A tutorial step is found as a FancyShowCaseView among the window's decor children.
 * The helper methods read its text, click steps away with 600 ms on the clock between them, and
 * open help only once the steps a screen shows by itself are gone. The qualifiers fix the screen
 * size.
 */
package com.michaelflisar.cosy.tutorials;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.ContactInfoActivity;
import com.michaelflisar.cosy.activities.FeedbackActivity;
import com.michaelflisar.cosy.activities.ListActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.toptas.fancyshowcase.FancyShowCaseView;
import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: help on each screen, the FAQ and feedback buttons, the screen of the sync-error notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class TutorialManagerTest {

    /**
     * Looks only at the decor view's direct children and returns the first showcase, or null when
     * no step is on screen.
     */
    private static View overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof FancyShowCaseView)
                return decor.getChildAt(i);
        return null;
    }

    /** The text of the tutorial step shown over the screen, or null. */
    public static String tutorial(Activity activity) {
        View step = overlay(activity);
        // Relies on the step's first child being its TextView; any other child there makes the
        // cast fail.
        return step == null ? null : ((TextView) ((ViewGroup) step).getChildAt(0)).getText().toString();
    }

    private static void tapThrough(AppRun run) {
        // Each click is followed by 600 ms on the clock so the next step can appear; the loop ends
        // only once no showcase is left.
        for (View step; (step = overlay(run.activity())) != null; run.advance(600))
            step.performClick();
    }

    /** Taps the help item of the screen (after the steps it showed by itself); returns the first step's text. */
    private static String help(AppRun run) {
        // The steps a screen shows on its own go first, otherwise tutorial() would read one of
        // them instead of the help's first step.
        tapThrough(run);
        shadowOf((Activity) run.activity()).clickMenuItem(R.id.menu_help);
        run.advance(600);
        String first = tutorial(run.activity());
        // Closing the help's steps leaves the screen free for the test's next taps.
        tapThrough(run);
        return first;
    }

    private static String text(int id) {
        // The strings hold HTML markup, which the shown TextView does not, so the expected text
        // goes through Html.fromHtml before comparing.
        return Html.fromHtml(MainApp.getInstance().getString(id)).toString();
    }

    @Test
    public void eachScreensHelpShowsItsTutorialAndTheButtonsOpenFaqAndMail() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Anna Berger\n").start()) {
            run.tap("Non-personalised ads").advance(600);
            assertEquals(text(R.string.showcase_main_1), help(run));

            run.tap("FAQ");
            // The FAQ button sends an outgoing intent, the last one in run.external(), whose data
            // is the FAQ address.
            assertEquals("https://faq.example/category/cosy", run.external().get(run.external().size() - 1).getDataString());
            run.tap("Contact");
            // The Contact intent carries the mail intent in EXTRA_INTENT, as a chooser does; the
            // mail intent is a SENDTO with a bare mailto: address.
            Intent mail = run.external().get(run.external().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:", mail.getDataString());

            run.openDrawer().tap("Contacts").advance(600);
            assertTrue(run.activity() instanceof ListActivity);
            assertEquals(text(R.string.showcase_list_1), help(run));
            run.tap("Anna Berger").advance(600);
            assertTrue(run.activity() instanceof ContactInfoActivity);
            assertEquals(text(R.string.showcase_contact_details_1), help(run));
        }
    }

    @Test
    public void theSyncErrorNotificationOpensTheListOfErrors() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Anna Berger\n\nname: Gina Hofer\n")
                .friendsText("me: 100000;Alex Tester;alex.tester\n100002;Anna Berger;\n100007;Gina Hofer;gina.hofer;#996633;gone\n").start()) {
            run.tap("Non-personalised ads");
            // Every visible contact is linked to a new friend, Anna to 100002 and Gina to 100007,
            // the ids in the friends text.
            for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false))
                DBManager.linkContact(c, DBManager.createFriend(c.getName().startsWith("Anna") ? "100002" : "100007", null, null, c.getName(), true));
            RxManager.getInstance().resetFriends();
            run.tap("Sync");

            NotificationManager nm = (NotificationManager) MainApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Action details = null;
            // Keeps the first action of the last notification that has any; details stays null if
            // none has.
            for (Notification n : shadowOf(nm).getAllNotifications())
                if (n.actions != null)
                    details = n.actions[0];
            assertEquals(MainApp.getInstance().getString(R.string.error_details), details.title);
            // Sending the PendingIntent stands for the user's tap, and settle lets the activity it
            // opens start.
            details.actionIntent.send();
            run.settle();
            assertTrue(run.activity() instanceof FeedbackActivity);
            // run.screen() is the failure message, so a miss prints what was shown; Gina Hofer,
            // whose friends line ends in "gone", is the one expected with a 404.
            assertTrue(run.screen(), run.texts().contains("Gina Hofer: java.io.IOException: Request failed 404: Not Found"));
        }
    }
}

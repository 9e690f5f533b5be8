/*
 * Checks the contact photo sync in three runs. A manual sync with pro writes photos at once. A
 * manual sync without pro only prepares them, and the report screen writes them after an ad wait.
 * A scheduled sync is run on its alarm while its Wi-Fi and charging conditions are tried one at a
 * time. Each test starts through start(), which links every contact to the friend of the same name
 * and saves the links. Photos are read back from the contacts provider and compared by colour. The
 * notification with id 1 and the activity its content intent names show what each run reported and
 * where a tap leads.
 */
package com.michaelflisar.cosy.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.ContactsContract;
import android.widget.Spinner;

import com.michaelflisar.adsandbuy.checkout.CheckoutManager;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.FeedbackActivity;
import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.activities.ReportActivity;
import com.michaelflisar.cosy.activities.SettingsActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.ContactOperation;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.events.UpdateCountsEvents;
import com.michaelflisar.cosy.receivers.AlarmReceiver;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.utils.PhoneContactUtil;
import com.michaelflisar.rxbus2.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import standin.AppRun;
import standin.FacebookServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo sync jobs run from the app: check by hand (17), on the alarm (18) and the report screen (19). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSyncTest {

    /**
     * The contact script gives Ben a red photo already and gives Anna none.
     */
    private static final String CONTACTS = "name: Ben Carter\nphoto: #CC0000\n\nname: Anna Berger\n";
    /**
     * The fourth field of each friend is the colour of the profile photo. Anna's profile name is
     * empty.
     */
    private static final String FRIENDS = "me: 100000;Alex Tester;alex.tester\n100001;Ben Carter;ben.carter;#3366CC\n100002;Anna Berger;;#33AA66\n";
    /**
     * These are RGB values without an alpha byte, in the same form that photo() returns.
     */
    private static final int BEN = 0x3366CC, ANNA = 0x33AA66, RED = 0xCC0000;

    @After
    public void unpaid() {
        // Pro is set per test through a hook and reset after each one, so one test's purchase
        // never carries into the next.
        CheckoutManager.setSkuBoughtForTests("pro", false);
    }

    /** The app started on these contacts and friends; the consent answered; each contact linked to its namesake friend. */
    private static AppRun start(String contacts, String friends) throws Exception {
        AppRun run = AppRun.withContacts(contacts).friendsText(friends).start().tap("Non-personalised ads");
        List<ContactOperation> ops = new ArrayList<>();
        // Every visible contact is compared with every server friend by exact name. A contact
        // without a namesake stays unlinked.
        for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true))
            for (FacebookServerStandIn.Profile p : run.server().friends())
                if (p.name.equals(c.getDbContact().getName()))
                    ops.add(DBManager.linkContact(c, DBManager.createFriend(p.id, null, null, p.name, true)));
        // as the list screen's save does
        PhoneContactUtil.applyContactOperations(ops);
        // The friends list and the main screen counts are refreshed after the links, and settle()
        // runs the pending work before the run is handed back.
        RxManager.getInstance().resetFriends();
        RxBus.get().send(new UpdateCountsEvents(true, true));
        return run.settle();
    }

    /** The contact's photo as the contacts provider serves it (null: none). */
    private static Bitmap photoBitmap(String name) throws Exception {
        // The first visible contact with exactly this name is used.
        for (LoadedPhoneContact c : RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true)) {
            if (!c.getDbContact().getName().equals(name))
                continue;
            // The final true asks for the high-resolution photo. The provider returns a null
            // stream when the contact has none.
            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(RuntimeEnvironment.getApplication().getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getDbContact().getPhoneId()), true)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        }
        // An unknown name fails the test instead of returning null, so null from this method
        // always means a contact without a photo.
        throw new AssertionError("no contact " + name);
    }

    /** The colour of the contact's photo, at its corner, as the contacts provider serves it (0: none). */
    public static int photo(String name) throws Exception {
        Bitmap photo = photoBitmap(name);
        // The mask drops the alpha byte, so an opaque 0xFFCC0000 becomes 0xCC0000. A black corner
        // also gives 0 and cannot be told apart from "no photo".
        return photo == null ? 0 : photo.getPixel(0, 0) & 0xFFFFFF;
    }

    /** Each channel of the colour (rgb) within tolerance of the expected one: what image encoding may shift. */
    public static void assertColor(int expected, int actual, int tolerance) {
        // The shifts 0, 8 and 16 take the blue, green and red bytes. For example, expecting
        // 0x3366CC and reading 0x3568CA differs by 2 in each channel, which passes with a
        // tolerance of 8.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= tolerance);
    }

    /** The colour matches up to the few steps that JPEG may shift it. */
    private static void assertPhoto(int rgb, String name) throws Exception {
        assertColor(rgb, photo(name), 8);
    }

    private static int waiting() {
        // Counts the contacts whose tempNewInputHash is set. These are photos that have been
        // prepared but not yet written.
        return MainApp.getDatabase().count(DBPhoneContact.class, DBPhoneContact.tempNewInputHash.isNotNull());
    }

    private static Notification notification() {
        // All runs read the notification with id 1, so each new notification replaces the one
        // before.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String bigText() {
        // String.valueOf yields "null" instead of throwing when the big text is missing, so the
        // failure message still prints.
        return String.valueOf(notification().extras.get(Notification.EXTRA_BIG_TEXT));
    }

    private static String opens(Notification n) {
        // The intent saved in the PendingIntent names the activity that a tap would open.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void checkByHandWithProWritesPhotosListsThemAndReportsAFailingContact() throws Exception {
        // Gina's profile is marked gone, so fetching her photo fails with a 404 and she ends up in
        // the error list.
        try (AppRun run = start(CONTACTS + "\nname: Gina Hofer\n", FRIENDS + "100007;Gina Hofer;gina.hofer;#996633;gone\n")) {
            CheckoutManager.setSkuBoughtForTests("pro", true);
            run.tap("Sync");

            assertPhoto(BEN, "Ben Carter");
            assertPhoto(ANNA, "Anna Berger");
            assertEquals(0, waiting());
            List<String> texts = run.texts();
            int list = texts.indexOf("Changed contacts");
            // Both linked names must appear after the "Changed contacts" heading.
            assertTrue(texts.toString(), list >= 0 && texts.indexOf("Anna Berger") > list && texts.lastIndexOf("Ben Carter") > list);
            // The contact whose photo failed is not listed among the changed ones.
            assertFalse(texts.subList(list, texts.size()).contains("Gina Hofer"));

            // the error notification opens the error list
            Notification n = notification();
            assertEquals(FeedbackActivity.class.getName(), opens(n));
            // Sending the PendingIntent does what tapping the notification does.
            n.contentIntent.send();
            run.settle();
            assertTrue(run.activity() instanceof FeedbackActivity);
            assertTrue(run.texts().toString(), run.texts().contains("Gina Hofer: java.io.IOException: Request failed 404: Not Found"));
        }
    }

    @Test
    public void checkByHandUnpaidPreparesAndTheReportWritesAfterTheAdWait() throws Exception {
        try (AppRun run = start(CONTACTS, FRIENDS)) {
            run.tap("Sync");
            // Without pro, both photos are prepared and left waiting, and neither contact's photo
            // changes.
            assertEquals(2, waiting());
            assertPhoto(RED, "Ben Carter"); // nothing written without pro
            assertEquals(0, photo("Anna Berger"));
            assertEquals("2 new contact images ready", notification().extras.get(Notification.EXTRA_TITLE));
            assertEquals(ReportActivity.class.getName(), opens(notification()));
            assertTrue(run.texts().contains("2 new contact images")); // the report opened

            run.tap("Cancel");
            assertTrue(run.activity() instanceof MainActivity);
            // The main screen's counter shows the same two waiting contacts.
            assertEquals("2", run.textBefore("Waiting for sync"));

            run.tap("Waiting for sync").tap("Continue"); // no ad fills: continue only after the wait
            // Before the wait is over, Continue only shows this message and writes nothing.
            assertTrue(run.texts().contains("Please wait until the ad has loaded."));
            assertEquals(2, waiting());
            // Moving the clock on by 10 000 ms ends the ad wait, so the second Continue writes
            // both photos.
            run.advance(10000).tap("Continue");

            assertTrue(run.activity() instanceof MainActivity);
            assertEquals(0, waiting());
            assertPhoto(BEN, "Ben Carter");
            assertPhoto(ANNA, "Anna Berger");
            assertEquals("0", run.textBefore("Waiting for sync"));
            assertTrue(run.texts().contains("Changed contacts"));

            // unchanged pictures prepare nothing
            run.tap("OK").tap("Sync");
            assertEquals(0, waiting());
            // The pictures are the same as those already written, so a new sync has nothing to
            // prepare.
            assertTrue(run.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.info_auto_sync_finished_no_changes_found)));
        }
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager reports a connected network of the given type as the
        // active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm must exist, so changing the settings replaces the scheduled alarm
        // instead of adding another.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    @Test
    public void scheduledCheckRunsOnTheAlarmWhenItsPreconditionsHold() throws Exception {
        try (AppRun run = start(CONTACTS, FRIENDS)) {
            CheckoutManager.setSkuBoughtForTests("pro", true); // the preconditions are pro settings
            run.openDrawer().tap("Settings");
            assertTrue(run.activity() instanceof SettingsActivity);
            ((Spinner) run.view(R.id.spAutoSyncFrequency)).setSelection(2); // "hour(s)"
            ((Spinner) run.view(R.id.spImageFormat)).setSelection(2); // "Circle"
            run.settle().tap("Only on Wi-Fi").tap("Only while charging");
            // An hourly interval is 60 × 60 × 1000 = 3 600 000 ms.
            assertEquals(3600000L, alarm().interval);
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());

            network(ConnectivityManager.TYPE_MOBILE);
            // A plugged value of 0 means running on battery. Because the broadcast is sticky, a
            // later check of the battery state still receives it.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
            // At this point both conditions fail, yet the reason given is the charger. So charging
            // is checked before Wi-Fi.
            alarm().operation.send();
            run.settle();
            assertTrue(bigText(), bigText().endsWith("The device is not charging."));

            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
            alarm().operation.send();
            run.settle();
            assertTrue(bigText(), bigText().endsWith("No Wi-Fi connection."));
            // A skipped run leaves the existing red photo in place.
            assertPhoto(RED, "Ben Carter");

            network(ConnectivityManager.TYPE_WIFI);
            alarm().operation.send();
            run.settle();
            // a circle: the friend's colour in the centre; the corners are transparent, which JPEG stores as black
            Bitmap ben = photoBitmap("Ben Carter");
            // The centre pixel carries the friend's colour, while the corner read by photo() comes
            // out black.
            assertColor(BEN, ben.getPixel(ben.getWidth() / 2, ben.getHeight() / 2), 8);
            assertColor(0x000000, photo("Ben Carter"), 8);
            // With both conditions met, both linked contacts are updated, and the notification
            // opens the main screen.
            assertEquals("2 contacts have been updated", notification().extras.get(Notification.EXTRA_TITLE));
            assertEquals(MainActivity.class.getName(), opens(notification()));
        }
    }
}

/*
 * Checks what the application does when it starts. The first start is a fresh install; the second
 * comes after the stored version is set back to 33, with data of that age written by hand.
 * restartApp runs the start again, and the assertions after it show each update's effect on the
 * friends, the prefs and a contact's data rows. A third start with an unchanged version must
 * change nothing, which the import id written again before it shows.
 */
package com.michaelflisar.cosy.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.prefs.PrefManager;
import com.michaelflisar.cosy.receivers.AlarmReceiver;
import com.michaelflisar.cosy.rx.RxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.AppRun;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the app's start (MainApp): prefs, database, channels, alarm, and the version updates from the stored version. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void aStartAfterAnUpdateRunsTheUpdatesOfTheOlderVersions() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Ben Carter\nphone: +49 171 3333333\n\nname: Alex Tester\nme: yes\n").start()) {
            MainApp app = MainApp.getInstance();
            PrefManager prefs = MainApp.getPrefs();
            // first start: the version stored, the two channels, the daily check scheduled
            assertEquals(70, prefs.lastVersion());
            // Exactly two notification channels exist, and exactly one alarm is scheduled, whose
            // pending intent targets AlarmReceiver.
            assertEquals(2, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            assertEquals(1, alarms.getScheduledAlarms().size());
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

            // what version 33 left: a friend without id, Ben's link in the database only, a Facebook login, old settings
            LoadedPhoneContact ben = RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false).get(0);
            DBFriend friend = DBManager.createFriend("100001", null, null, "Ben Carter", true);
            // A friend with a null id is data the update must drop; only the friend with an id
            // remains, so loadFriends gives 1.
            DBManager.createFriend(null, null, null, "Nobody", true);
            MainApp.getDatabase().persist(ben.getDbContact().setFkLinkedFacebookContact(friend.getId()));
            prefs.lastFBImportId("100000");
            prefs.onlyUseNonZeroProfileId(false);
            prefs.openFriendsPagePause(0);
            prefs.openFriendsPagePauseFrequency(7);
            prefs.filteredAccounts(Collections.singleton("com.google"));
            // Setting the stored version back is what makes the next start run the updates. The
            // prefs above hold the old values that those updates must replace.
            prefs.lastVersion(33);

            run.restartApp();
            prefs = MainApp.getPrefs();
            assertEquals(70, prefs.lastVersion());
            assertEquals(1, DBManager.loadFriends().size());
            assertTrue(DBManager.friendExists("100001"));
            assertEquals("", prefs.lastFBImportId());
            assertTrue(prefs.onlyUseNonZeroProfileId());
            // The old pause values 0 and 7 become 5 and 1.
            assertEquals(5, prefs.openFriendsPagePause());
            assertEquals(1, prefs.openFriendsPagePauseFrequency());
            // The account filter keeps its value, so the update leaves it alone.
            assertEquals(Collections.singleton("com.google"), prefs.filteredAccounts()); // reset on a first start only
            // Ben's link is now also kept in his contact (an id marker that the contacts scan reads back)
            try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(ben.getDbContact().getRawId()), ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE}, null)) {
                assertEquals(1, c.getCount());
            }
            // Scanning the contacts again yields the friend's id as the loaded contact's display
            // name, so the marker is read back.
            assertEquals("100001", RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(false).get(0).getDisplayName());

            // the same version again: nothing runs
            prefs.lastFBImportId("100000");
            run.restartApp();
            assertEquals("100000", MainApp.getPrefs().lastFBImportId());
            assertFalse(MainApp.getPrefs().filteredAccounts().isEmpty());
        }
    }
}

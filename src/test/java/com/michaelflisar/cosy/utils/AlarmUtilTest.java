/*
 * Checks how AlarmUtil.scheduleAlarm turns the sync settings into one repeating RTC_WAKEUP alarm
 * aimed at AlarmReceiver: the first trigger and period for weekly and hourly settings, and no
 * alarm when only manual checks are set. Each test writes the prefs, reschedules, and reads the
 * alarm back through Robolectric's ShadowAlarmManager. The default time zone is pinned to UTC
 * before each test and restored after it. The prefs are cleared so that one test's settings never
 * reach the next.
 */
package com.michaelflisar.cosy.utils;

import android.app.AlarmManager;
import android.content.Context;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.prefs.PrefManager;
import com.michaelflisar.cosy.receivers.AlarmReceiver;

import de.devland.esperandro.SharedPreferenceActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheduled check (job 18): settings → first trigger and period of the repeating alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class AlarmUtilTest {

    /**
     * Periods in milliseconds, the unit of AlarmManager intervals and trigger times.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, WEEK = 7 * 24 * HOUR;
    private TimeZone zone;

    @Before
    public void fixZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // no DST shift inside a period
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        ((SharedPreferenceActions) MainApp.getPrefs()).clear(); // esperandro keeps one prefs object per process
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) MainApp.getInstance().getSystemService(Context.ALARM_SERVICE));
    }

    /** As the settings screen does after a change: reschedule, cancelling the alarm set at start. */
    private ShadowAlarmManager.ScheduledAlarm reschedule(BaseDef.AutoSyncFrequency frequency, int factor) {
        PrefManager prefs = MainApp.getPrefs();
        // The frequency is stored by its ordinal, so the enum's order is part of the stored value.
        prefs.autoCheck(frequency.ordinal());
        prefs.autoCheckFactor(factor);
        AlarmUtil.scheduleAlarm(MainApp.getInstance(), true, false);
        // Exactly one alarm: the one set at start was cancelled, not joined by a second.
        assertEquals(1, alarms().getScheduledAlarms().size());
        return alarms().getNextScheduledAlarm();
    }

    @Test
    public void weeksStartOnTheChosenDayAndTimeAndRepeatByTheFactor() {
        // With 2 meaning Wednesday, day 0 is Monday.
        MainApp.getPrefs().syncDay(2); // Wednesday
        MainApp.getPrefs().syncHour(7);
        MainApp.getPrefs().syncMin(30);
        ShadowAlarmManager.ScheduledAlarm alarm = reschedule(BaseDef.AutoSyncFrequency.Weeks, 4);
        long now = System.currentTimeMillis();

        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(4 * WEEK, alarm.interval);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.WEDNESDAY, first.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));
        assertEquals(0, first.get(Calendar.SECOND));
        // The first trigger lies ahead of now, and at most one 4-week period plus a minute of
        // slack for the test's own run time later.
        assertTrue(alarm.triggerAtTime > now);
        assertTrue(alarm.triggerAtTime <= now + MINUTE + 4 * WEEK);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void hoursStepFromMidnightToTheFirstSlotAhead() {
        ShadowAlarmManager.ScheduledAlarm alarm = reschedule(BaseDef.AutoSyncFrequency.Hours, 3);
        long now = System.currentTimeMillis();

        assertEquals(3 * HOUR, alarm.interval);
        // 24 hours are 8 times 3 hours, so in UTC every midnight plus k times 3 h is a whole
        // multiple of 3 h since the epoch.
        assertEquals(0, alarm.triggerAtTime % (3 * HOUR)); // midnight + k * 3h (UTC)
        assertTrue(alarm.triggerAtTime - now > 0);
        // One period back from the trigger is not after now (within a minute), so this is the
        // first 3-hour slot ahead; at 10:20, for example, the trigger is 12:00.
        assertTrue(alarm.triggerAtTime - 3 * HOUR <= now + MINUTE);
    }

    @Test
    public void manualOnlyRemovesTheAlarmSetAtStart() {
        // This alarm was set while the app started, before the test body ran.
        assertEquals(1, alarms().getScheduledAlarms().size());
        MainApp.getPrefs().autoCheckManuallyOnly(true);
        AlarmUtil.scheduleAlarm(MainApp.getInstance(), true, false);
        // No alarm is left after the reschedule.
        assertNull(alarms().getNextScheduledAlarm());
    }
}

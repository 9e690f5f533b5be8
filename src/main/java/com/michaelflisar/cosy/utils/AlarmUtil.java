/*
 * Schedules a repeating wake-up broadcast to AlarmReceiver at the interval set in the preferences,
 * unit times factor. The first run is aligned to the configured weekday, hour and minute, or to
 * the top of the hour. Every helper builds the same PendingIntent with request code 0 and the same
 * intent, so that one pending intent identifies the alarm for creating, checking and cancelling.
 * scheduleAlarm is the entry point. It can cancel first, and registerAlarm leaves an existing
 * alarm untouched.
 */
package com.michaelflisar.cosy.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.receivers.AlarmReceiver;
import com.michaelflisar.lumberjack.L;

import java.util.Calendar;
import java.util.Date;

public class AlarmUtil
{
    // -----------------
    // Alarm
    // -----------------

    public static void scheduleAlarm(Context c, boolean cancelPrevious, boolean showToast)
    {
        if (cancelPrevious)
        {
            cancelAlarm(c);
        }

        // When cancelPrevious is true, the alarm is already cancelled here, so this return leaves
        // no alarm at all.
        if (MainApp.getPrefs().autoCheckManuallyOnly())
            return;

        // extrahiere Einstellungen
        BaseDef.AutoSyncFrequency f = BaseDef.AutoSyncFrequency.values()[MainApp.getPrefs().autoCheck()];
        int factor = MainApp.getPrefs().autoCheckFactor();

        // setze Alarm
        switch (f)
        {
            case Minutes:
            {
                registerAlarm(c, 60000, factor, showToast);
            }
            break;
            case Hours:
            {
                registerAlarm(c, 3600000, factor, showToast);
            }
            break;
            case Days:
            {
                registerAlarm(c, 86400000, factor, showToast);
            }
            break;
            case Weeks:
            {
                registerAlarm(c, 604800000, factor, showToast);
            }
            break;
        }
    }

    private static void registerAlarm(Context c, int interval, int factor, boolean showToast)
    {
        // erstelle den Alarm nur, falls er nicht schon existiert...
        if (alarmExists(c))
            return;

        AlarmManager alarmManager = getAlarmManager(c);
        PendingIntent pendingIntent = getDefaultPendingIntent(c);
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTime().getTime();
        
        // Weekly alarms align to the preferred weekday, hour and minute; syncDay 0 to 5 map to
        // Monday to Saturday, and anything else maps to Sunday.
        if (interval == 604800000)
        {
            int day;
            switch (MainApp.getPrefs().syncDay())
            {
                case 0:
                    day = Calendar.MONDAY;
                    break;
                case 1:
                    day = Calendar.TUESDAY;
                    break;
                case 2:
                    day = Calendar.WEDNESDAY;
                    break;
                case 3:
                    day = Calendar.THURSDAY;
                    break;
                case 4:
                    day = Calendar.FRIDAY;
                    break;
                case 5:
                    day = Calendar.SATURDAY;
                    break;
                case 6:
                default:
                    day = Calendar.SUNDAY;
                    break;
            }
            // Setting DAY_OF_WEEK moves the date within the current week, so the time can lie in
            // the past; the loop below moves it forward.
            cal.set(Calendar.DAY_OF_WEEK, day);
            cal.set(Calendar.HOUR_OF_DAY, MainApp.getPrefs().syncHour());
            cal.set(Calendar.MINUTE, MainApp.getPrefs().syncMin());
        }
        else if (interval == 86400000)
        {
            cal.set(Calendar.HOUR_OF_DAY, MainApp.getPrefs().syncHour());
            cal.set(Calendar.MINUTE, MainApp.getPrefs().syncMin());
        } else if (interval == 3600000)
        {
            // Hourly alarms start from midnight today and are then stepped forward by whole
            // periods.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
        }
        else
        {
            // Minute alarms start from the top of the current hour.
            cal.set(Calendar.MINUTE, 0);
        }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        L.logDebug("Alarm [period = %d | factor = %d]: %s (%s)", interval, factor, cal.getTime().toLocaleString(), new Date(currentTime).toLocaleString());
        
        int count = 0;
        // Steps forward by whole periods until the start is more than one minute ahead. Example:
        // at 14:30 with a daily alarm at 08:00 and factor 1, one step gives 08:00 tomorrow. The
        // loop stops after 100 steps except for minute intervals.
        while (cal.getTimeInMillis() - currentTime <= 60000)
        {
            // The long cast keeps interval*factor from overflowing int; 604800000*4 already
            // exceeds the int range.
            cal.setTimeInMillis(cal.getTimeInMillis() + (long) interval * factor);
            count++;
            if (count == 100 && interval != 60000)
                break;
        }
        
        String dateString = BaseDef.dateFormat.format(cal.getTime());
        String timeString = BaseDef.timeFormat.format(cal.getTime());
        L.logDebug("Alarm wird registriert - %s um %s Uhr", dateString, timeString);
        // RTC_WAKEUP wakes the device at wall-clock time, and inexact repeating lets the system
        // shift each delivery.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (long) interval * factor, pendingIntent);

        // User informieren
        if (showToast)
            Toast.makeText(c, c.getString(R.string.next_alarm, dateString, timeString), Toast.LENGTH_SHORT).show();
    }

    private static void cancelAlarm(Context c)
    {
        AlarmManager alarmManager = getAlarmManager(c);
        // FLAG_NO_CREATE gives null when no matching pending intent exists, and in that case there
        // is nothing to cancel.
        PendingIntent pendingIntent = getPendingIntent(c, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null)
        {
            try
            {
                alarmManager.cancel(pendingIntent);
                L.logDebug("AlarmManager canceled!");
            } catch (Exception e)
            {
                L.logDebug("AlarmManager update was not canceled. " + e.toString());
            }
        }
    }

    // -------------------------
    // AlarmManager extensions
    // -------------------------

    private static AlarmManager getAlarmManager(Context context)
    {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static Intent createAlarmIntent(Context context)
    {
        return new Intent(context, AlarmReceiver.class);
    }

    private static PendingIntent getDefaultPendingIntent(Context context)
    {
        return getPendingIntent(context, 0);
    }

    private static PendingIntent getPendingIntent(Context context, int flag)
    {
        // Request code 0 with the same explicit intent makes every call refer to the same pending
        // intent; only the flags differ.
        return PendingIntent.getBroadcast(
                context,
                0,
                createAlarmIntent(context),
                flag
        );
    }

    private static boolean alarmExists(Context context)
    {
        // The second lookup is only for the log message.
        boolean exists = getPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
        L.logDebug("AlarmManager exists: %b (%s)", exists, getPendingIntent(context, PendingIntent.FLAG_NO_CREATE));
        return exists;
    }
}

/*
 * Posts the two notification phases of the backup services. The first is a silent, ongoing
 * progress notice. The second is a dismissible result notice that uses the default sound,
 * vibration and lights, optionally shows expanded text, and may carry one action button. Callers
 * pass the same id to both calls, so the result notice replaces the progress notice.
 */
package com.michaelflisar.backupmanager.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationHelper {

    private final static String logTag = "com.michaelflisar.backupmanager.tools.NotificationHelper";

    public static void showNotification(Context context, int id, int icon, String title, String text) {

        // The content intent wraps an empty Intent with request code 0.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(text);

        mBuilder.setContentIntent(notificationIntent);

        // Defaults of 0 mean no sound, vibration or lights. With ongoing set, the user cannot
        // swipe the notice away while work runs.
        mBuilder.setDefaults(0);
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(true);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // building the notification
        Notification n = mBuilder.build();

        // post a notification
        mNotifyMgr.notify(id, n);
    }

    public static void showNotificationWithAction(Context context, int id, int icon, String title, String text, String detailText, Intent intent, int actionIconId, int actionTextId) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The earlier ongoing notice with this id is cancelled before the non-ongoing result is
        // posted under the same id.
        mNotifyMgr.cancel(id);

        PendingIntent notificationIntent = null;
        if (intent != null) {
            // Both services use request code 0. FLAG_UPDATE_CURRENT makes an existing matching
            // PendingIntent take this intent's extras instead of keeping stale ones.
            notificationIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            notificationIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        }

        Log.d(logTag, "Message|Title = " + text + "|" + title);
        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(text);

        // show the detail text in the expanded notification
        if (detailText != null) {
            // Reached for any non-null detailText, an empty string included. The summary line
            // repeats the collapsed text.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(mBuilder);
            bigTextStyle.bigText(detailText);
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(text);
            mBuilder.setStyle(bigTextStyle);
        }

        mBuilder.setContentIntent(notificationIntent);
        // Stamps the notice with the completion time rather than the start time.
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);

        if (intent != null) {
            // The button shares the PendingIntent used for tapping the notification, so both open
            // the same target.
            mBuilder.addAction(actionIconId, context.getString(actionTextId), notificationIntent);
        }

        // building the notification
        Notification n = mBuilder.build();

        // post a notification
        mNotifyMgr.notify(id, n);
    }
}

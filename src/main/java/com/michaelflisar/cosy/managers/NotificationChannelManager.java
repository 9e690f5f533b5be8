/*
 * Sets up the app's notification channels on Android 8.0 and later and opens the system
 * notification settings for this app. createChannels is guarded by supportsChannels, so it does
 * nothing on older versions.
 */
package com.michaelflisar.cosy.managers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.swissarmy.utils.NotificationChannelUtil;

public class NotificationChannelManager {

    public static void createChannels(Context context) {
        if (supportsChannels()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Skips setup once two or more channels exist; for example, with only the "COSY"
            // channel present the count is 1, so both new channels are created and then "COSY" is
            // deleted.
            if (notificationManager.getNotificationChannels().size() < 2) {

                NotificationChannelUtil.createChannel(notificationManager, MainApp.getInstance().getString(R.string.channel_update), "COSY Update", NotificationManager.IMPORTANCE_LOW, false, false, false);
                NotificationChannelUtil.createChannel(notificationManager, MainApp.getInstance().getString(R.string.channel_info), "COSY Info", NotificationManager.IMPORTANCE_HIGH, true, true, false);

                // Deletion failures are ignored, so a missing "COSY" channel does not stop setup.
                try {
                    notificationManager.deleteNotificationChannel("COSY");
                } catch (Exception e) {

                }
            }
        }
    }

    public static boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent();
        // Opens the system notification page for this app's own package.
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}

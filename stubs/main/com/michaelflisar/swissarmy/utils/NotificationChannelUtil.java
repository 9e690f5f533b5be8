// Stand-in for the maker's swissarmy library (not served by any registry): NotificationChannelUtil
// creates a notification channel (API 26+) with its lights, vibration and badge settings.
package com.michaelflisar.swissarmy.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public final class NotificationChannelUtil {

    private NotificationChannelUtil() {
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(NotificationManager manager, String name, String id, int importance,
                         boolean enableLights, boolean enableVibration, boolean showBadge) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableLights(enableLights);
        channel.enableVibration(enableVibration);
        channel.setShowBadge(showBadge);
        manager.createNotificationChannel(channel);
    }
}

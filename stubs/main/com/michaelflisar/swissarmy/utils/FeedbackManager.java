// Stand-in for the maker's swissarmy library (not served by any registry): FeedbackManager opens
// the user's mail app with a feedback mail whose subject names the app and its version and whose
// text lists the device and Android version.
package com.michaelflisar.swissarmy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class FeedbackManager {

    private FeedbackManager() {
    }

    public static void sendFeedback(Activity activity) {
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName + " " + Tools.getAppVersionName(activity));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n--\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        activity.startActivity(Intent.createChooser(intent, appName));
    }
}

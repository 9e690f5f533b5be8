// Stand-in for the maker's swissarmy library (not served by any registry): IntentUtil opens a URL
// in the app that handles it (the browser).
package com.michaelflisar.swissarmy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtil {

    private IntentUtil() {
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

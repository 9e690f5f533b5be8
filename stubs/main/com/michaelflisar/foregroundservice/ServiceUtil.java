// Stand-in for the maker's foregroundservice library (not served by any registry): ServiceUtil
// starts a BaseService (as a foreground service where the platform asks for that) with an intent
// that the caller fills in.
package com.michaelflisar.foregroundservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ServiceUtil {

    public interface IntentSetup {
        void setup(Intent intent);
    }

    private ServiceUtil() {
    }

    /**
     * Returns whether the service could be started. The int is the caller's number for the start
     * (1 for the update service, 3 for the import service); the start does not depend on it.
     */
    public static boolean startService(Class<? extends BaseService> serviceClass, Context context, int startNumber, IntentSetup setup) {
        Intent intent = new Intent(context, serviceClass);
        if (setup != null)
            setup.setup(intent);
        ComponentName started = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? context.startForegroundService(intent)
                : context.startService(intent);
        return started != null;
    }
}

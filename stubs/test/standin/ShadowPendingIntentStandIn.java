// Stand-in for one rule of Android's PendingIntent registry that Robolectric's ShadowPendingIntent lacks (a Robolectric
// shadow of PendingIntent on top of ShadowPendingIntent, whose bookkeeping it keeps): asked for a broadcast with
// FLAG_CANCEL_CURRENT together with FLAG_NO_CREATE, Android cancels the matching PendingIntent, drops it from its
// registry and still returns it (null when none exists), so a later FLAG_NO_CREATE lookup finds none and a new one
// can be made. Robolectric returns the match without cancelling it. AlarmUtil relies on the rule when it cancels the
// alarm before scheduling it again (settings changes).
// Register it per test with @Config(shadows = ShadowPendingIntentStandIn.class), or for all tests with the line
// "shadows=standin.ShadowPendingIntentStandIn" in src/test/resources/robolectric.properties.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowPendingIntentStandIn extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        PendingIntent match = ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags);
        int cancelLookup = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE;
        if (match != null && (flags & cancelLookup) == cancelLookup) {
            match.cancel();
        }
        return match;
    }
}

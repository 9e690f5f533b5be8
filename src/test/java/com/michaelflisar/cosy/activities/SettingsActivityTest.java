/*
 * Walks every control of the settings screen in one AppRun, checking both the stored pref and the
 * visible effect of each. Dialog contents are reached by inDialog, which takes the latest dialog
 * and searches its decor view with the recursive find. System screens that the app starts are read
 * from the run's list of external intents, and the folder picker is answered through the run. The
 * dark theme switch comes last because it recreates the screen, after which the dashboard must
 * come back recreated too.
 */
package com.michaelflisar.cosy.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.NumberPicker;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.prefs.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: each settings control stores its setting and has its effect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class SettingsActivityTest {

    /**
     * Only the most recent dialog is searched, so this must be called right after the tap that
     * opens it.
     */
    private static <T extends View> T inDialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search: returns the view itself when it matches, else the first match among its
     * children in child order, or null when nothing in the tree matches. Because the ViewGroup
     * test sits in the loop condition, a plain view ends the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void eachControlStoresItsSettingAndHasItsEffect() throws Exception {
        try (AppRun run = AppRun.withContacts("name: Anna Berger\n").start()) {
            // The ads consent choice is answered first, as it stands over the fresh dashboard.
            run.tap("Non-personalised ads");
            PrefManager prefs = MainApp.getPrefs();
            // The dashboard is kept so the end of the test can show that coming back from settings
            // gives a new instance.
            MainActivity main = run.activity();

            run.openDrawer().tap("Settings");
            // The advanced settings button stays hidden for this unpaid user.
            assertEquals(View.GONE, run.activity().findViewById(R.id.btAdvancedSettings).getVisibility());

            // the preconditions and silent mode are for pro users: an unpaid user gets the message, nothing changes
            for (int id : new int[]{R.id.cbPreconditionWifi, R.id.cbPreconditionCharging, R.id.cbSilentMode}) {
                // Each tap on a pro-only checkbox must bring the error text, and the pref check
                // after the loop shows that none of the three changed.
                run.tap(id);
                assertTrue(run.texts().contains(run.activity().getString(R.string.error_only_in_full_version)));
            }
            assertFalse(prefs.syncOnWifiOnly() || prefs.syncWhileChargingOnly() || prefs.silentMode());
            // silent notifications (Android 8+): the channel settings
            run.tap(R.id.cbSilentNotifications);
            // Only the action of the last external intent is checked: it must open the system's
            // app notification settings.
            run.tap(run.activity().getString(R.string.open_channel_settings));
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, run.external().get(run.external().size() - 1).getAction());

            // tint and its colour
            run.tap(R.id.cbTintImage);
            run.tap(R.id.llTintImageColor);
            ViewGroup swatches = inDialog(android.widget.GridLayout.class);
            // Swatch 3 is clicked so the stored colour can be compared with PALETTE[3], and
            // settling lets the dialog's choice reach the prefs.
            swatches.getChildAt(3).performClick();
            run.settle();
            assertTrue(prefs.tintImage());
            assertEquals(com.michaelflisar.dialogs.color.utils.ColorUtil.PALETTE[3], prefs.imageTintColor());

            // history: turning it on without a folder opens the system's folder picker
            run.tap(R.id.cbEnableHistoryImages);
            Intent picker = run.external().get(run.external().size() - 1);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
            Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AHistory");
            // The result carries the folder uri as its data, and the pref below must hold that
            // uri's exact string form.
            run.answer(picker, Activity.RESULT_OK, new Intent().setData(folder));
            assertTrue(run.<CheckedTextView>view(R.id.cbEnableHistoryImages).isChecked());
            run.tap(R.id.etHistoryCount);
            // setValue only changes the shown number; OK is what stores 5 as the history count.
            inDialog(NumberPicker.class).setValue(5);
            run.tap("OK");
            assertTrue(prefs.enableHistory());
            assertEquals(folder.toString(), prefs.pathHistory());
            assertEquals(5, prefs.imageHistoryCount());

            // dark theme: the settings screen recreates now, the dashboard once the user goes back (toolbar arrow)
            Activity light = run.activity();
            run.tap(R.id.cbUseDarkAppTheme);
            // assertNotSame proves the tap recreated the activity rather than restyling it in
            // place.
            assertNotSame(light, run.activity());
            assertTrue(prefs.darkTheme());
            // The checkbox is read on the recreated screen, so the history setting must survive
            // the recreation.
            assertTrue(run.<CheckedTextView>view(R.id.cbEnableHistoryImages).isChecked());
            // The toolbar's up arrow is android.R.id.home. Clicking it through the shadow and then
            // settling returns to the dashboard.
            shadowOf((Activity) run.activity()).clickMenuItem(android.R.id.home);
            run.settle();
            assertTrue(run.activity() instanceof MainActivity);
            assertNotSame(main, run.activity());
            // The recreated dashboard must carry the dark style as its theme resource.
            assertEquals(R.style.AppThemeDark, (int) shadowOf((Activity) run.activity()).callGetThemeResId());
        }
    }
}

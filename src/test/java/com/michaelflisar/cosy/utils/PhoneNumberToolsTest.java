/*
 * Checks PhoneNumber.getNormalizedNumber, the form in which the app compares numbers, under three
 * starts of the app: a German SIM, a manual prefix of 44, and neither. Each case gets its own
 * MainApp subclass, which sets the SIM or the prefs before super.onAppCreate runs. The prefs are
 * cleared after each test. normMode(0) switches from the default parsed form to the prefix form.
 */
package com.michaelflisar.cosy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.PhoneNumber;
import com.michaelflisar.cosy.prefs.PrefManager;

import de.devland.esperandro.Esperandro;
import de.devland.esperandro.SharedPreferenceActions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Phone numbers as the app compares them (links by number, backup matching): country from the SIM or the prefs. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberToolsTest {

    /** The app started on a phone with a German SIM. */
    public static class GermanSimApp extends MainApp {
        @Override
        public void onAppCreate() {
            // Set before super.onAppCreate so the country is in place while the app starts.
            shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
            super.onAppCreate();
        }
    }

    /** The app started with a manual country prefix in its prefs. */
    public static class ManualPrefixApp extends MainApp {
        @Override
        public void onAppCreate() {
            // Read straight from Esperandro, because the app's own start has not run yet.
            PrefManager prefs = Esperandro.getPreferences(PrefManager.class, this);
            prefs.useManualCountryPrefix(true);
            prefs.manualCountryPrefix("44");
            super.onAppCreate();
        }
    }

    @After
    public void clearPrefs() {
        ((SharedPreferenceActions) MainApp.getPrefs()).clear(); // esperandro keeps one prefs object per process
    }

    private static String normalized(String number, boolean numberOnly) {
        return new PhoneNumber("Mobile", number).getNormalizedNumber(numberOnly);
    }

    @Test
    @Config(application = GermanSimApp.class)
    public void simCountryCompletesNationalNumbers() {
        // default mode: parsed with the SIM country
        assertEquals("+491711234567", normalized("0171 1234567", false));
        // The 0049 form gives the same number as the trunk-zero form.
        assertEquals("+491711234567", normalized("0049 171 1234567", false));
        // numberOnly drops the country code and keeps 171 1234567 as digits only.
        assertEquals("1711234567", normalized("+49 171-1234567", true));
        // prefix mode: the SIM country's calling code from the country list
        MainApp.getPrefs().normMode(0);
        // Prefix mode swaps the trunk zero for 00 and the calling code, so 0171 becomes 0049 171.
        assertEquals("00491711234567", normalized("0171 1234567", false));
        assertEquals("00491711234567", normalized("+49 (171) 1234567", false));
    }

    @Test
    @Config(application = ManualPrefixApp.class)
    public void manualPrefixReplacesTheTrunkZero() {
        MainApp.getPrefs().normMode(0);
        // Here 44 comes from the prefs: 07700 900123 becomes 0044 7700900123, and the +44 form
        // gives the same.
        assertEquals("00447700900123", normalized("07700 900123", false));
        assertEquals("00447700900123", normalized("+44 7700 900123", false));
    }

    @Test
    @Config(application = MainApp.class)
    public void withoutAnyCountryEveryFormGivesTheSameNumber() {
        MainApp.getPrefs().normMode(0); // no SIM country, no manual prefix
        assertEquals("1711234567", normalized("+49 171 1234567", false));
        assertEquals("1711234567", normalized("0049 171 1234567", false));
        // Without a country, the +49, the 0049 and the trunk zero are all dropped, so all three
        // forms meet in 1711234567.
        assertEquals("1711234567", normalized("0171 1234567", false));
        // A text without digits gives an empty string, not null.
        assertEquals("", normalized("n/a", false));
    }
}

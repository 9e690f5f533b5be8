// Stand-in for the maker's gdprdialog library (not served by any registry): what the consent check
// found out before asking: where the user is, judged from the SIM country (no network lookup).
package com.michaelflisar.gdprdialog.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class GDPRPreperationData {

    public enum Location {
        UNDEFINED,
        IN_EEA,
        NOT_IN_EEA
    }

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "GB");

    private final Location location;

    public GDPRPreperationData(Location location) {
        this.location = location;
    }

    public static GDPRPreperationData prepare(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (country == null || country.isEmpty())
            return new GDPRPreperationData(Location.UNDEFINED);
        return new GDPRPreperationData(EEA.contains(country.toUpperCase()) ? Location.IN_EEA : Location.NOT_IN_EEA);
    }

    public Location getLocation() {
        return location;
    }
}

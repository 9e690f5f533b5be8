// Stand-in for the maker's adsandbuy library (not served by any registry): builds the ad requests
// (play-services-ads AdRequest), non-personalised unless the user consented to personalised ads.
package com.michaelflisar.adsandbuy.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdLoaderUtil {

    /**
     * testOnEmulator asks for test ads when running on an emulator; personalised false adds
     * AdMob's "npa" extra (non-personalised ads).
     */
    public static AdRequest createAdRequest(Context context, boolean testOnEmulator, boolean personalised) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (testOnEmulator)
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        if (!personalised) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}

// Stand-in for the maker's swissarmylegacy library (not served by any registry): RetainFragment is
// a headless fragment that survives configuration changes; it keeps values by key for its activity
// and runs a callback when it is finally destroyed.
package com.michaelflisar.swissarmylegacy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;

public class RetainFragment extends Fragment {

    private static final String TAG = RetainFragment.class.getName();

    private final HashMap<String, Object> values = new HashMap<>();
    private Runnable onFinalDestroy = null;

    /**
     * The activity's retain fragment, added on first use.
     */
    public static RetainFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Sets the callback run when the fragment is destroyed for good (not on a configuration change).
     */
    public void setOnFinalDestroy(Runnable onFinalDestroy) {
        this.onFinalDestroy = onFinalDestroy;
    }

    /**
     * The value kept under the key, or null.
     */
    public Object getValue(String key) {
        return values.get(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onFinalDestroy != null)
            onFinalDestroy.run();
    }
}

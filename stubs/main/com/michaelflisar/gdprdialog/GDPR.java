// Stand-in for the maker's gdprdialog library (not served by any registry): keeps the user's ad
// consent in the app's preferences, asks for it (through the host's callback and a small dialog)
// while none is stored, and withdraws it on request.
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GDPR {

    static final String DIALOG_TAG = "GDPRDialog";

    private static GDPR instance = null;

    public static synchronized GDPR getInstance() {
        if (instance == null)
            instance = new GDPR();
        return instance;
    }

    public interface IGDPRCallback {
        /**
         * No consent is stored: the host shows the question (GDPR.showDialog(activity, setup, location)).
         */
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        /**
         * The user answered the question.
         */
        void onConsentInfoUpdate(GDPRConsentState state, boolean isNewState);
    }

    private Context context;

    private GDPR() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    /**
     * Asks the activity to request consent when none is stored and the question is not open yet.
     */
    public <T extends AppCompatActivity & IGDPRCallback> void requestConsentIfNeeded(T activity, GDPRSetup setup) {
        if (getConsentState().getConsent() != GDPRConsent.UNKNOWN)
            return;
        if (activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null)
            return;
        activity.onConsentNeedsToBeRequested(GDPRPreperationData.prepare(activity));
    }

    /**
     * Shows the consent question; the answer is stored and reported to the activity's
     * onConsentInfoUpdate.
     */
    public <T extends AppCompatActivity & IGDPRCallback> void showDialog(T activity, GDPRSetup setup, GDPRPreperationData.Location location) {
        if (activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null)
            return;
        GDPRDialog.newInstance(setup, location).show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * The stored consent (UNKNOWN while none is stored).
     */
    public GDPRConsentState getConsentState() {
        SharedPreferences prefs = prefs();
        GDPRConsent consent = GDPRConsent.valueOf(prefs.getString("consent", GDPRConsent.UNKNOWN.name()));
        return new GDPRConsentState(consent);
    }

    /**
     * Withdraws the stored consent; the question is asked again on the next check.
     */
    public void resetConsent() {
        prefs().edit().clear().apply();
    }

    GDPRConsentState setConsent(GDPRConsent consent, GDPRPreperationData.Location location) {
        prefs().edit()
                .putString("consent", consent.name())
                .putLong("date", System.currentTimeMillis())
                .putString("location", location.name())
                .apply();
        return new GDPRConsentState(consent);
    }
}

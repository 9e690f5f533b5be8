/*
 * Application subclass that builds the app-wide state once at start. onAppCreate loads the
 * preferences, creates the Database and works out the phone's country prefix. It then sets up
 * dialogs, backup, notification channels, checkout, updates, alarms and GDPR. Static getters hand
 * the preferences, database, SIM country and prefix to the rest of the app through getInstance,
 * and they return null until onAppCreate has run. Job, dialog and checkout events are all
 * forwarded onto the RxBus, so other components receive them by subscribing there rather than by
 * holding callbacks.
 */
package com.michaelflisar.cosy.app;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;

import com.michaelflisar.adsandbuy.checkout.CheckoutManager;
import com.michaelflisar.adsandbuy.checkout.CheckoutProductPurchasedEvent;
import com.michaelflisar.adsandbuy.checkout.CheckoutStateChangedEvent;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.db.Database;
import com.michaelflisar.cosy.managers.NotificationChannelManager;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.prefs.PrefManager;
import com.michaelflisar.cosy.utils.AlarmUtil;
import com.michaelflisar.cosy.utils.BackupUtil;
import com.michaelflisar.cosy.utils.UpdaterUtil;
import com.michaelflisar.dialogs.DialogSetup;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.swissarmy.application.BaseApp;
import com.michaelflisar.swissarmylegacy.application.BaseAppLegacy;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import de.devland.esperandro.Esperandro;

import java.util.Arrays;

public class MainApp extends BaseAppLegacy implements CheckoutManager.ICheckoutCallback {

    private PrefManager prefs = null;
    private Database database = null;
    private String simCountry = null;
    private String countryPrefix = null;

    @Override
    protected boolean useStrictMode() {
        return false;
    }

    @Override
    protected BaseApp.Setup createSetup() {
        // Job events from the legacy JobManager go through postJobEvent, so they reach subscribers
        // on the same RxBus as dialog and checkout events.
        return new BaseAppLegacy.LegacySetup(R.mipmap.ic_launcher, new JobManager.IBusSetup() {
            @Override
            public void post(Object event) {
                MainApp.postJobEvent(event);
            }
        }).build();
    }

    static final void postJobEvent(Object event) {
        RxBus.get().send(event);
    }

    public static MainApp getInstance() {
        // Casts the instance returned by the base class's get() to this type, so the static
        // getters below depend on that instance being this class.
        return (MainApp)get();
    }

    public static Database getDatabase() {
        return getInstance().database;
    }
    public static PrefManager getPrefs() { return getInstance().prefs; }
    public static String getSimCountry() { return getInstance().simCountry; }
    public static String getCountryPrefix() { return getInstance().countryPrefix; }

    @Override
    public void onAppCreate() {
        super.onAppCreate();

        // Preferences must be loaded before detectCountryPrefix, which reads them a few lines
        // below.
        prefs = Esperandro.getPreferences(PrefManager.class, this);
        database = new Database();

        detectCountryPrefix();

        // Configure dialogs
        DialogSetup.getInstance().setResultHandler(new DialogSetup.IResultHandler() {
            @Override
            public void onResult(Object event) {
                // Dialog results are not returned to the caller directly; they travel as events on
                // the RxBus.
                MainApp.postDialogEvent(event);
            }
        });

        BackupUtil.configureBackup();
        NotificationChannelManager.createChannels(this);

        // Passes this instance, which is both the context and the ICheckoutCallback, together with
        // the current network's public key and the single product id "pro"; the two callback
        // methods at the end of this class relay checkout events to RxBus.
        CheckoutManager.getInstance().a(false, this, this, NetworkManager.getNetwork().getBase64PublicKey(), Arrays.asList("pro"));

        UpdaterUtil.runUpdates();
        AlarmUtil.scheduleAlarm(this, false, false);

        GDPR.getInstance().init(this);
    }

    public static final void postDialogEvent(Object event) {
        RxBus.get().send(event);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // Android 5.0 and newer load multiple dex files natively, so MultiDex is installed only on
        // older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    private void detectCountryPrefix() {
        // In manual mode the stored prefix is used as is, and simCountry stays null; only the
        // telephony path below sets simCountry.
        if (prefs.useManualCountryPrefix()) {
            countryPrefix = prefs.manualCountryPrefix();
            L.logDebug("Country prefix MANUELL: %s", countryPrefix);
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without a TelephonyManager or a SIM country ISO, both simCountry and countryPrefix
            // stay null.
            if (tm != null && tm.getSimCountryIso() != null) {
                // Upper-cased so it can match the array entries, which are read as "prefix,ISO".
                // For example, SIM ISO "us" and entry "1,US" give prefix "1". Every entry must
                // contain a comma, or parts[1] throws.
                simCountry = tm.getSimCountryIso().toUpperCase();

                String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
                // The first matching entry wins and the loop stops there; if no entry matches,
                // countryPrefix stays null and only the debug line records it.
                for (int i = 0; i < countryCodes.length; i++) {
                    String[] parts = countryCodes[i].split(",");
                    // Both sides are trimmed, so an entry written with a space after the comma
                    // still matches.
                    if (parts[1].trim().equals(simCountry.trim())) {
                        countryPrefix = parts[0];
                        break;
                    }
                }
            }

            L.logDebug("Country prefix TELEPHONY MANAGER: %s", countryPrefix != null ? countryPrefix : "NULL");
        }
    }

    /**
     * Checkout state and purchase callbacks are rebroadcast unchanged on RxBus, the same way as
     * job and dialog events.
     */
    @Override
    public void onStateChanged(CheckoutStateChangedEvent event) {
        RxBus.get().send(event);
    }

    @Override
    public void onProductPurchased(CheckoutProductPurchasedEvent event) {
        RxBus.get().send(event);
    }
}

/*
 * Forwards sync requests to the AutoSyncManager singleton as a foreground service. startUpdate
 * stores the Type as its ordinal in the intent action and manual or automatic in the intent type;
 * onHandleIntent decodes both and calls runSync. The manager is started when the service is
 * created, stopped when it is destroyed, and shows its start notification after the base
 * notification setup.
 */
package com.michaelflisar.cosy.services;

import android.content.Context;
import android.content.Intent;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.services.helper.AutoSyncManager;
import com.michaelflisar.foregroundservice.BaseService;
import com.michaelflisar.foregroundservice.ServiceUtil;

public class UpdateService extends BaseService {

    // ---------------------------------------------
    // statische Methoden
    // ---------------------------------------------

    public static boolean startUpdate(Context context, Type type, boolean manual) {
        return ServiceUtil.startService(UpdateService.class, context, 1, intent -> {
            // The ordinal stores the constant's position, so UpdateAllAfterPrepare becomes "1";
            // reordering Type changes what a queued intent means.
            intent.setAction(String.valueOf(type.ordinal()));
            intent.setType(manual ? "MANUAL" : "AUTO");
        });
    }

    // ---------------------------------------------
    // Klassen
    // ---------------------------------------------

    public enum Type {
        CheckAllAndUpdateOrPrepare,
        UpdateAllAfterPrepare
    }

    // ---------------------------------------------
    // Lifecycle
    // ---------------------------------------------

    public UpdateService() {
        super(UpdateService.class.getName(), "COSY Update", 1,
                R.drawable.stat_notify_sync_anim0, R.mipmap.ic_launcher, R.string.app_name_in_app);
    }

    // ---------------------------------------------
    // BaseService - SetupMethods
    // ---------------------------------------------

    @Override
    public void onCreateService() {
        AutoSyncManager.getInstance().start(this);
    }

    @Override
    public void onDestroyService() {
        AutoSyncManager.getInstance().stop();
    }

    // ---------------------------------------------
    // BaseService - Overridden Methods
    // ---------------------------------------------

    @Override
    protected void setupNotification() {
        super.setupNotification();
        AutoSyncManager.getInstance().showStartNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String sAction = intent.getAction();
        if (sAction != null) {
            // Intents without an action are ignored; the action is parsed back into the same
            // ordinal.
            Type action = Type.values()[Integer.parseInt(sAction)];
            // Any type other than "MANUAL", null included, counts as an automatic sync.
            boolean manual  = intent.getType() != null && intent.getType().equals("MANUAL");
            AutoSyncManager.getInstance().runSync(action, manual);
        }
    }
}

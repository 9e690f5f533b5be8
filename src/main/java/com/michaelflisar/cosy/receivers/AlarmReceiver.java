/*
 * Receives the alarm broadcast and hands every one straight to UpdateService as a full check run.
 * The receiver keeps no state and does no work of its own.
 */
package com.michaelflisar.cosy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.services.UpdateService;
import com.michaelflisar.lumberjack.L;

/**
 * Target of the repeating alarm that AlarmUtil schedules: each alarm starts the scheduled check as
 * an automatic (not manual) sync, so the automatic-only preconditions apply.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        L.tag(BaseDef.autoSyncTag).logDebug("Alarm received, starting the automatic sync");
        // The third argument, false, is the flag that marks this as an automatic run rather than
        // one started by hand.
        UpdateService.startUpdate(context, UpdateService.Type.CheckAllAndUpdateOrPrepare, false);
    }
}

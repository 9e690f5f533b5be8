/*
 * Saves ReportActivity's mShowFinishSyncDialog flag into a Bundle and restores it, using a helper
 * built with this class's name. It also chains to the parent injector. On save the parent writes
 * first, and a null bundle on restore leaves the target unchanged.
 */
package com.michaelflisar.cosy.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity$$Icepick<T extends com.michaelflisar.cosy.activities.ReportActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.michaelflisar.cosy.activities.ReportActivity$$Icepick.", BUNDLERS);
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mShowFinishSyncDialog = H.getBoolean(state, "mShowFinishSyncDialog");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mShowFinishSyncDialog", target.mShowFinishSyncDialog);
  }
}

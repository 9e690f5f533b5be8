/*
 * Saves and restores the two @State flags of SettingsActivity in a Bundle through Icepick's
 * helper, which prefixes each key with this class name. save writes the superclass state first,
 * and restore returns early on a null bundle.
 */
package com.michaelflisar.cosy.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity$$Icepick<T extends SettingsActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper helper = new Injector.Helper("com.michaelflisar.cosy.activities.SettingsActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so both flags keep their field defaults.
    if (state == null) return;
    target.contactsChanged = helper.getBoolean(state, "contactsChanged");
    target.themeChanged = helper.getBoolean(state, "themeChanged");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putBoolean(state, "contactsChanged", target.contactsChanged);
    helper.putBoolean(state, "themeChanged", target.themeChanged);
  }
}

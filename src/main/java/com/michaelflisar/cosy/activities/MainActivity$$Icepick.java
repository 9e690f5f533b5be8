/*
 * Saves MainActivity's importDone flag into a Bundle under the key "importDone" and restores it
 * from there, using the Icepick Injector base class and its Helper.
 */
package com.michaelflisar.cosy.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class MainActivity$$Icepick<T extends com.michaelflisar.cosy.activities.MainActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.michaelflisar.cosy.activities.MainActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the field and the superclass restore are
    // both left alone.
    if (state == null) {
      return;
    }
    target.importDone = H.getBoolean(state, "importDone");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "importDone", target.importDone);
  }
}

/*
 * Saves and restores DialogAddFriend's @State field mFriendsAdded in a Bundle under the key
 * "mFriendsAdded". The helper is set up with a class-name prefix and a shared bundler map. restore
 * returns early when the bundle is null, which keeps the field's initial value of false.
 */
package com.michaelflisar.cosy.fragments;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class DialogAddFriend$$Icepick<T extends com.michaelflisar.cosy.fragments.DialogAddFriend> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.michaelflisar.cosy.fragments.DialogAddFriend$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mFriendsAdded = H.getBoolean(state, "mFriendsAdded");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // The superclass saves its own state first, then this field is written; restore reads them in
    // the opposite order.
    H.putBoolean(state, "mFriendsAdded", target.mFriendsAdded);
  }
}

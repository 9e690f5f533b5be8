/*
 * Copies FriendInfoActivity's three @State flags (changed, imageUpdated and friendOpened) into a
 * Bundle in save and back out in restore, using the same key for each flag in both directions,
 * while the superclass injector handles any inherited state.
 */
package com.michaelflisar.cosy.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class FriendInfoActivity$$Icepick<T extends FriendInfoActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.michaelflisar.cosy.activities.FriendInfoActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means nothing was saved, so the flags keep their false defaults.
    if (state == null) {
      return;
    }
    target.changed = H.getBoolean(state, "changed");
    target.imageUpdated = H.getBoolean(state, "imageUpdated");
    target.friendOpened = H.getBoolean(state, "friendOpened");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "changed", target.changed);
    H.putBoolean(state, "imageUpdated", target.imageUpdated);
    H.putBoolean(state, "friendOpened", target.friendOpened);
  }
}

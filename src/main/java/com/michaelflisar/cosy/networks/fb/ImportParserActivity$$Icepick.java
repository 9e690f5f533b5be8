/*
 * Saves the ImportParserActivity fields marked @State into a Bundle and restores them from it, so
 * the import progress survives when the activity is recreated. save writes each field under its
 * field name and restore reads the same keys back. Both key lists must therefore match each other
 * and the fields. The shared helper H carries a class-specific key prefix and the bundler map.
 */
package com.michaelflisar.cosy.networks.fb;

import android.os.Bundle;

import com.michaelflisar.cosy.classes.NameIdPair;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ImportParserActivity$$Icepick<T extends ImportParserActivity> extends Injector.Object<T> {
  /**
   * Stays empty, since every field here uses a type Bundle supports directly and no custom bundler
   * is registered.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.michaelflisar.cosy.networks.fb.ImportParserActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state, as on a first start, the fields keep their initial values.
    if (state == null) {
      return;
    }
    target.mProfileName = (NameIdPair) H.getParcelable(state, "mProfileName");
    target.mFriendsListData = (com.michaelflisar.cosy.networks.fb.FacebookFriendsListData) H.getParcelable(state, "mFriendsListData");
    // Read as a boxed Integer, so a null saved by putBoxedInt comes back as null instead of
    // failing on unboxing.
    target.mAlreadyKnownFriends = (java.lang.Integer) H.getBoxedInt(state, "mAlreadyKnownFriends");
    // The enum is stored as a Serializable, which records the constant's name, so renaming a
    // CurrentState constant makes older saved bundles unreadable.
    target.mCurrentState = (com.michaelflisar.cosy.networks.fb.ImportParserActivity.CurrentState) H.getSerializable(state, "mCurrentState");
    target.mFriendsDataIndex = (int) H.getInt(state, "mFriendsDataIndex");
    target.mFriendsWithoutId = (int) H.getInt(state, "mFriendsWithoutId");
    target.mNewFriends = (java.util.ArrayList) H.getParcelableArrayList(state, "mNewFriends");
    // super covers the state of parent classes; save calls it first and restore calls it last.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mProfileName", target.mProfileName);
    H.putParcelable(state, "mFriendsListData", target.mFriendsListData);
    H.putBoxedInt(state, "mAlreadyKnownFriends", target.mAlreadyKnownFriends);
    H.putSerializable(state, "mCurrentState", target.mCurrentState);
    H.putInt(state, "mFriendsDataIndex", target.mFriendsDataIndex);
    H.putInt(state, "mFriendsWithoutId", target.mFriendsWithoutId);
    H.putParcelableArrayList(state, "mNewFriends", target.mNewFriends);
  }
}

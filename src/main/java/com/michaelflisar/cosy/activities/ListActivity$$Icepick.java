/*
 * Copies five ListActivity fields into a Bundle and back through the Icepick helper, keyed by
 * field name under the class prefix given to the helper. save lets the superclass injector write
 * its values first and then adds these fields. restore reads them back and then calls the
 * superclass, and does nothing when the bundle is null. A key that differs between the two methods
 * leaves that field at its default.
 */
package com.michaelflisar.cosy.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ListActivity$$Icepick<T extends com.michaelflisar.cosy.activities.ListActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.michaelflisar.cosy.activities.ListActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.selectedAccountFilterIndex = H.getInt(state, "selectedAccountFilterIndex");
    target.selectedImageFilterIndex = H.getInt(state, "selectedImageFilterIndex");
    target.selectedSyncFilterIndex = H.getInt(state, "selectedSyncFilterIndex");
    target.linksChanged = H.getBoolean(state, "linksChanged");
    // The set goes in as a Serializable, so it comes back as a plain object and needs this cast.
    target.mSelectedItems = (HashSet<Long>) H.getSerializable(state, "mSelectedItems");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "selectedAccountFilterIndex", target.selectedAccountFilterIndex);
    H.putInt(state, "selectedImageFilterIndex", target.selectedImageFilterIndex);
    H.putInt(state, "selectedSyncFilterIndex", target.selectedSyncFilterIndex);
    H.putBoolean(state, "linksChanged", target.linksChanged);
    H.putSerializable(state, "mSelectedItems", target.mSelectedItems);
  }
}

/*
 * Packs a contact id and an index into a Bundle and reads them back onto a
 * DialogReuseContactImage. Callers set both values through the chained with methods and then call
 * build. The receiving side calls injectArgs with that Bundle, which copies "id" into contactId
 * and "index" into position. Both keys are mandatory on each side, and a missing one raises a
 * RuntimeException.
 */
package com.michaelflisar.cosy.fragments;

import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;

public final class DialogReuseContactImageBundleBuilder {

    /**
     * Maps each bundle key to a pair whose first element marks the value as set and whose second
     * holds the boxed value; calling a with method again overwrites the earlier entry.
     */
    private final HashMap<String, Pair<Boolean, Object>> bundleValues = new HashMap<>();

    public DialogReuseContactImageBundleBuilder withId(long value)
    {
        bundleValues.put("id", new Pair<Boolean, Object>(true, value));
        return this;
    }
    public DialogReuseContactImageBundleBuilder withIndex(int value)
    {
        bundleValues.put("index", new Pair<Boolean, Object>(true, value));
        return this;
    }

    /**
     * Fails before returning anything if either key was never set, so calling withId alone throws
     * at the index check.
     */
    public Bundle build() {
        Bundle bundle = new Bundle();
        if (!bundleValues.containsKey("id") || !bundleValues.get("id").first)
            throw new RuntimeException("Mandatory field 'id' missing!");
        if (bundleValues.get("id").first)
            bundle.putLong("id", (Long) bundleValues.get("id").second);
        if (!bundleValues.containsKey("index") || !bundleValues.get("index").first)
            throw new RuntimeException("Mandatory field 'index' missing!");
        if (bundleValues.get("index").first)
            bundle.putInt("index", (Integer) bundleValues.get("index").second);
        return bundle;
    }

    /**
     * A null Bundle or one lacking either key throws, but contactId is assigned before the index
     * check runs, so a Bundle holding only id still changes the target before throwing.
     */
    public static void injectArgs(Bundle bundle, DialogReuseContactImage target) {
        if (bundle == null || !bundle.containsKey("id"))
            throw new RuntimeException("Mandatory field 'id' missing in args!");
        if (bundle != null && bundle.containsKey("id"))
            target.contactId = (Long) bundle.get("id");
        if (bundle == null || !bundle.containsKey("index"))
            throw new RuntimeException("Mandatory field 'index' missing in args!");
        if (bundle != null && bundle.containsKey("index"))
            target.position = (Integer) bundle.get("index");
    }
}

/*
 * Moves the single required "id" long between a Bundle and DialogContactImage.contactId. build
 * packs it into the Bundle and injectArguments reads it back, and both throw a RuntimeException
 * when the id is absent.
 */
package com.michaelflisar.cosy.fragments;

import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;

public final class DialogContactImageBundleBuilder {

    /**
     * Each entry pairs a "was set" flag with the boxed value, and build writes only keys whose
     * flag is true.
     */
    private final HashMap<String, Pair<Boolean, Object>> values = new HashMap<>();

    
    public DialogContactImageBundleBuilder setId(long value) {
        values.put("id", new Pair<>(true, value));
        return this;
    }
    

    public Bundle build() {
        Bundle args = new Bundle();
        // The id is required, so build fails before making a Bundle without it.
        if (!values.containsKey("id") || !values.get("id").first) {throw new RuntimeException("Mandatory field 'id' missing!");}
        if (values.get("id").first) {
            args.putLong("id", (Long)values.get("id").second);
        }

        return args;
    }

    
    public static void injectArguments(Bundle args, DialogContactImage injectionTarget) {
        if (args == null || !args.containsKey("id")) {throw new RuntimeException("Mandatory field 'id' missing in args!");}
        if (args != null && args.containsKey("id")) {
            // Unboxes the stored Long into the primitive field.
            injectionTarget.contactId = (long)args.get("id");
        }
    }

}

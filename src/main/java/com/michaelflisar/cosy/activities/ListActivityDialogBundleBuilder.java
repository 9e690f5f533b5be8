/*
 * Builds the intent that opens ListActivityDialog. The id, type, source index, source name and
 * source id are collected through chained setters, and each one that was set is written as an
 * extra under the same key name. These key names match the ones
 * ListActivityBundleBuilder.injectArguments reads.
 */
package com.michaelflisar.cosy.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.HashMap;

public final class ListActivityDialogBundleBuilder
{
    /**
     * Each setter stores its value boxed in a Pair whose first element is true; createIntent
     * unboxes the second element with a cast matching the setter's type, e.g. withSourceId(7)
     * stores a Long that becomes a long extra of 7.
     */
    private final HashMap<String, Pair<Boolean, Object>> arguments = new HashMap<>();

    public ListActivityDialogBundleBuilder withId(int value)
    {
        arguments.put("id", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public ListActivityDialogBundleBuilder withType(ListActivity.Type value)
    {
        arguments.put("type", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public ListActivityDialogBundleBuilder withSourceIndex(int value)
    {
        arguments.put("sourceIndex", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public ListActivityDialogBundleBuilder withSourceName(String value)
    {
        arguments.put("sourceName", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public ListActivityDialogBundleBuilder withSourceId(long value)
    {
        arguments.put("sourceId", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ListActivityDialog.class);
        if (arguments.get("id") != null)
            intent.putExtra("id", ((Integer) arguments.get("id").second).intValue());

        // Only type is checked here; id stays optional, while
        // ListActivityBundleBuilder.injectArguments requires both.
        if (!(arguments.containsKey("type")) || arguments.get("type").second == null)
            throw new RuntimeException("Mandatory field 'type' missing!");
        if (arguments.get("type") != null)
            intent.putExtra("type", (ListActivity.Type) arguments.get("type").second);

        if (arguments.get("sourceIndex") != null)
            intent.putExtra("sourceIndex", ((Integer) arguments.get("sourceIndex").second).intValue());

        if (arguments.get("sourceName") != null)
            intent.putExtra("sourceName", (String) arguments.get("sourceName").second);

        if (arguments.get("sourceId") != null)
            intent.putExtra("sourceId", ((Long) arguments.get("sourceId").second).longValue());

        return intent;
    }

    /**
     * Each call builds a new intent from the current arguments, so setters called later affect
     * later starts.
     */
    public void start(Context context)
    {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

}

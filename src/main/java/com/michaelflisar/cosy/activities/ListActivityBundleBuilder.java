/*
 * Builds the intent that opens ListActivity and copies the intent extras back into a
 * ListActivity's fields. injectArguments maps "id" to dialogRequestId, "type" to type,
 * "sourceIndex" to position, "sourceName" to rawTitle and "sourceId" to similContactId; only id
 * and type are required.
 */
package com.michaelflisar.cosy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;

public final class ListActivityBundleBuilder
{
    private final HashMap<String, Pair<Boolean, Object>> arguments = new HashMap<>();

    public ListActivityBundleBuilder withId(int value)
    {
        arguments.put("id", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public ListActivityBundleBuilder withType(ListActivity.Type value)
    {
        arguments.put("type", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ListActivity.class);
        if (arguments.get("id") != null)
            intent.putExtra("id", ((Integer) arguments.get("id").second).intValue());

        // type is the only argument createIntent insists on: if withType was never called, or was
        // called with null, it throws before any intent is returned.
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

    public void start(Context context)
    {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    public static void injectArguments(Bundle args, ListActivity injectable)
    {
        // A null Bundle or a missing id or type throws a RuntimeException; the casts also expect
        // id to be an Integer and sourceId a Long, so an extra of another type throws
        // ClassCastException.
        if (args == null || !args.containsKey("id"))
            throw new RuntimeException("Mandatory field 'id' missing in args!");

        if (args != null && args.containsKey("id"))
            injectable.dialogRequestId = (Integer) args.get("id");

        if (args == null || !args.containsKey("type"))
            throw new RuntimeException("Mandatory field 'type' missing in args!");
        if (args != null && args.containsKey("type"))
            injectable.type = (ListActivity.Type) args.get("type");

        // Optional keys leave their field untouched when absent: a Bundle with id 3 and a type but
        // no sourceIndex sets dialogRequestId to 3 and keeps position as it was.
        if (args != null && args.containsKey("sourceIndex"))
            injectable.position = (Integer) args.get("sourceIndex");

        if (args != null && args.containsKey("sourceName"))
            injectable.rawTitle = (String) args.get("sourceName");

        if (args != null && args.containsKey("sourceId"))
            injectable.similContactId = (Long) args.get("sourceId");

    }

}

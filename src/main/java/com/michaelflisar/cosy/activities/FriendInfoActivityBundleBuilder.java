/*
 * Builds the intent that opens FriendInfoActivity with a long "id" extra, and reads that extra
 * back into the activity's friendId, throwing a RuntimeException when the Bundle is null or has no
 * id.
 */
package com.michaelflisar.cosy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;

public final class FriendInfoActivityBundleBuilder
{
    private final HashMap<String, Pair<Boolean, Object>> arguments = new HashMap<>();

    public FriendInfoActivityBundleBuilder withId(long value)
    {
        arguments.put("id", new Pair<Boolean, Object>(true, value));
        return this;
    }

    public Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, FriendInfoActivity.class);
        // createIntent adds "id" only if withId was called, so withId is needed before start, or
        // injectArguments throws when the activity opens.
        if (arguments.get("id") != null)
            intent.putExtra("id", ((Long) arguments.get("id").second).longValue());

        return intent;
    }

    public void start(Context context)
    {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    public static void injectArguments(Bundle args, FriendInfoActivity injectable)
    {
        if (args == null || !args.containsKey("id"))
            throw new RuntimeException("Mandatory field 'id' missing in args!");

        if (args != null && args.containsKey("id"))
            injectable.friendId = (Long) args.get("id");

    }

}

/*
 * Builds the launch intent for ContactInfoActivity and reads it back. setId stores the id,
 * buildIntent copies it into the "id" extra as a long when set, and injectExtras writes it into
 * the activity's contactId.
 */
package com.michaelflisar.cosy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.HashMap;

public final class ContactInfoActivityBundleBuilder 
{
	private final HashMap<String, Pair<Boolean, Object>> extras = new HashMap<>();

	public ContactInfoActivityBundleBuilder setId(long id)
    {
		extras.put("id", new Pair<>(true, id));
		return this;
	}
	
	public Intent buildIntent(Context context)
	{
		Intent intent = new Intent(context, ContactInfoActivity.class);
		if (extras.get("id") != null) intent.putExtra("id", (long) extras.get("id").second);
		return intent;
	}

	public void start(Context context)
	{
	    context.startActivity(buildIntent(context));
	}

	public static void injectExtras(Bundle args, ContactInfoActivity injectable)
	{
    	// A missing bundle or id is an error, so the activity never runs with contactId left at 0.
    	if (args == null || !args.containsKey("id")) throw new RuntimeException("Mandatory field 'id' missing in args!");
    	if (args != null && args.containsKey("id"))  injectable.contactId = (long) args.get("id");
	}
	
}

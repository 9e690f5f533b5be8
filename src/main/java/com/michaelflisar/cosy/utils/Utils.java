/*
 * Resolves the app's database directory as the parent of a path built by getDatabasePath.
 */
package com.michaelflisar.cosy.utils;

import android.content.Context;

public class Utils
{
    public Utils()
    {

    }

    public static String getDatabaseDirectory(Context context)
    {
        return context.getDatabasePath("a").getParentFile().getAbsolutePath();
    }
}

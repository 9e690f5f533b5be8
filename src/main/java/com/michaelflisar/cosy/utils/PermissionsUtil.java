/*
 * Checks whether runtime permissions are granted, with a shared list holding contact read and
 * write access. hasAllPermissions stops at the first permission that is not granted. hasPermission
 * treats a RuntimeException from the check as not granted.
 */
package com.michaelflisar.cosy.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsUtil {
    public static String[] permissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    /**
     * An empty argument list returns true.
     */
    public static boolean hasAllPermissions(final Context context, final String... permissions) {
        for (int i = 0; i < permissions.length; i++)
            if (!hasPermission(context, permissions[i])) return false;
        return true;
    }

    public static boolean hasPermission(final Context context, final String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}

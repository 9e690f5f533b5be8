/*
 * Tags the build as Facebook or WhatsApp, each with its own FontAwesome icon; current() picks the
 * type from the running package name.
 */
package com.michaelflisar.cosy.enums;

import com.michaelflisar.cosy.app.MainApp;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.typeface.IIcon;

public enum AppType
{
    Facebook(FontAwesome.Icon.faw_facebook),
    WhatsApp(FontAwesome.Icon.faw_whatsapp);

    private IIcon mIcon;

    //Statics
    public static AppType current()
    {
        // Only the suffix is tested: a package name ending in ".facebook" gives Facebook, and any
        // other name gives WhatsApp.
        return MainApp.getInstance().getPackageName().endsWith(".facebook") ? Facebook : WhatsApp;
    }

    AppType(IIcon icon)
    {
        mIcon = icon;
    }

    public IIcon getIcon()
    {
        return mIcon;
    }
}

/*
 * Supplies the tag name "info" for the changelog tag interface; the context argument plays no part
 * in formatting.
 */
package com.michaelflisar.changelog.tags;

import android.content.Context;

public class ChangelogTagInfo implements IChangelogTag
{
    @Override
    public String getTagName()
    {
        return "info";
    }

    @Override
    public String formatText(Context context, String input)
    {
        return input;
    }
}

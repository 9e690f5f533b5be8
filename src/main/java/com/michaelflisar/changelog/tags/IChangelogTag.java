package com.michaelflisar.changelog.tags;

import android.content.Context;

/**
 * Implemented by ChangelogTagInfo, whose formatText returns its input unchanged.
 */
public interface IChangelogTag
{
    String getTagName();
    String formatText(Context context, String input);
}

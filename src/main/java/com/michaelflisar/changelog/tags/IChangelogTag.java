package com.michaelflisar.changelog.tags;

import android.content.Context;

/**
 * Implemented by ChangelogTagInfo, whose two-argument form returns its input unchanged.
 */
public interface IChangelogTag
{
    String a();
    String a(Context context, String input);
}

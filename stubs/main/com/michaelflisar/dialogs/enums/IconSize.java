// Stand-in for the maker's dialogs library (not served by any registry): the icon size that picks
// the row layout of TextImageRVAdapter (Small is the plain layout).
package com.michaelflisar.dialogs.enums;

public enum IconSize {
    Small,
    Medium,
    Large
}

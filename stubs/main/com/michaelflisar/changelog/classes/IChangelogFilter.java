// Stand-in for the maker's changelog library (not served by any registry): decides which changelog
// rows are shown; Parcelable because the changelog dialog keeps it in its arguments.
package com.michaelflisar.changelog.classes;

import android.os.Parcelable;

public interface IChangelogFilter extends Parcelable {
    /**
     * True keeps the row.
     */
    boolean a(IRecyclerViewItem item);
}

// Stand-in for the maker's changelog library (not served by any registry): decides which changelog
// rows are shown.
package com.michaelflisar.changelog.classes;

public interface IChangelogFilter {
    /**
     * True keeps the row.
     */
    boolean keep(IRecyclerViewItem item);
}

// Stand-in for the maker's changelog library (not served by any registry): one row of the
// changelog (a release header or an entry).
package com.michaelflisar.changelog.classes;

public interface IRecyclerViewItem {
    /**
     * The filter tag of the row (the "filter" attribute in the changelog file), or null.
     */
    String getFilterTag();
}

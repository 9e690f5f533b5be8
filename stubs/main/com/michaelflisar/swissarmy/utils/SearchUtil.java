// Stand-in for the maker's swissarmy library (not served by any registry): SearchUtil searches a
// list with an IPredicate (first match, its index, the number of matches, any match).
package com.michaelflisar.swissarmy.utils;

import com.michaelflisar.swissarmy.interfaces.IPredicate;

import java.util.List;

public final class SearchUtil {

    private SearchUtil() {
    }

    /**
     * First matching element, or null.
     */
    public static <T> T find(List<T> list, IPredicate<T> predicate) {
        int index = indexOf(list, predicate);
        return index >= 0 ? list.get(index) : null;
    }

    /**
     * Index of the first matching element, or -1.
     */
    public static <T> int indexOf(List<T> list, IPredicate<T> predicate) {
        if (list == null)
            return -1;
        for (int i = 0; i < list.size(); i++) {
            if (predicate.matches(list.get(i)))
                return i;
        }
        return -1;
    }

    /**
     * Number of matching elements.
     */
    public static <T> int count(List<T> list, IPredicate<T> predicate) {
        int count = 0;
        if (list != null) {
            for (T item : list) {
                if (predicate.matches(item))
                    count++;
            }
        }
        return count;
    }

    public static <T> boolean contains(List<T> list, IPredicate<T> predicate) {
        return indexOf(list, predicate) >= 0;
    }
}

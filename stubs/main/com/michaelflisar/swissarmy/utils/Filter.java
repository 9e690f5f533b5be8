// Stand-in for the maker's swissarmy library (not served by any registry): Filter returns the
// elements of a list that an IPredicate accepts, in their order, as a new ArrayList.
package com.michaelflisar.swissarmy.utils;

import com.michaelflisar.swissarmy.interfaces.IPredicate;

import java.util.ArrayList;
import java.util.List;

public final class Filter {

    private Filter() {
    }

    public static <T> ArrayList<T> filter(List<T> list, IPredicate<T> predicate) {
        ArrayList<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.matches(item))
                    result.add(item);
            }
        }
        return result;
    }
}

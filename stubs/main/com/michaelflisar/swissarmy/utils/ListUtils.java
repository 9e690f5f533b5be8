// Stand-in for the maker's swissarmy library (not served by any registry): ListUtils maps every
// element of a list through a converter into a new ArrayList. Open for subclassing.
package com.michaelflisar.swissarmy.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public interface IConverter<A, B> {
        B convert(A item);
    }

    protected ListUtils() {
    }

    public static <A, B> ArrayList<B> convert(List<A> list, IConverter<A, B> converter) {
        ArrayList<B> result = new ArrayList<>();
        if (list != null) {
            for (A item : list)
                result.add(converter.convert(item));
        }
        return result;
    }
}

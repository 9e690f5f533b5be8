// Stand-in for the maker's swissarmy library (not served by any registry): IPredicate is the test
// that SearchUtil and Filter apply to each list element.
package com.michaelflisar.swissarmy.interfaces;

public interface IPredicate<T> {
    boolean matches(T item);
}

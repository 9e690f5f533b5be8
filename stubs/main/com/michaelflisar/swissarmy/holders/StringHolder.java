// Stand-in for the maker's swissarmy library (not served by any registry): StringHolder is a
// mutable String that lambdas and inner classes can share.
package com.michaelflisar.swissarmy.holders;

public class StringHolder {

    private volatile String value;

    public StringHolder(String value) {
        this.value = value;
    }

    /**
     * The current value.
     */
    public String get() {
        return value;
    }

    /**
     * Sets the value.
     */
    public void set(String value) {
        this.value = value;
    }
}

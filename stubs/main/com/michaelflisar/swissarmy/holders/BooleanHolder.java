// Stand-in for the maker's swissarmy library (not served by any registry): BooleanHolder is a
// mutable boolean that lambdas and inner classes can share.
package com.michaelflisar.swissarmy.holders;

public class BooleanHolder {

    private volatile boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    /**
     * The current value.
     */
    public boolean get() {
        return value;
    }

    /**
     * Sets the value.
     */
    public void set(boolean value) {
        this.value = value;
    }
}

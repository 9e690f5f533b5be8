// Stand-in for the maker's swissarmy library (not served by any registry): IntHolder is a mutable
// int counter that lambdas and inner classes can share.
package com.michaelflisar.swissarmy.holders;

public class IntHolder {

    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    /**
     * Adds one.
     */
    public synchronized void inc() {
        value++;
    }

    /**
     * The current value.
     */
    public synchronized int get() {
        return value;
    }
}

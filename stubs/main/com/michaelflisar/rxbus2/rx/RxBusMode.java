// Stand-in for the maker's rxbus2 library (not served by any registry): RxBusMode is the thread a
// subscription gets its events on.
package com.michaelflisar.rxbus2.rx;

public enum RxBusMode {
    /**
     * Events arrive on the Android main thread.
     */
    Main
}

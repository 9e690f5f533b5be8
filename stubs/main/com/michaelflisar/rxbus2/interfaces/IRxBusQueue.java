// Stand-in for the maker's rxbus2 library (not served by any registry): IRxBusQueue is the owner
// (e.g. an activity) whose queued subscriptions only get events while it is resumed.
package com.michaelflisar.rxbus2.interfaces;

import org.reactivestreams.Publisher;

public interface IRxBusQueue {

    /**
     * True while the owner can take events (resumed).
     */
    boolean isBusResumed();

    /**
     * The resumed state over time; a true value lets the events queued meanwhile through.
     */
    Publisher<Boolean> getResumeObservable();
}

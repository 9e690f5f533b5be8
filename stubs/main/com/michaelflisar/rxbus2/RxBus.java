// Stand-in for the maker's rxbus2 library (not served by any registry): RxBus is the process-wide
// event bus; send() hands an event from any thread to every subscription whose event class it is.
package com.michaelflisar.rxbus2;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        return INSTANCE;
    }

    /**
     * Delivers the event to the current subscribers of its class (or a superclass of it).
     * Thread-safe; events without a subscriber are dropped.
     */
    public void send(Object event) {
        bus.onNext(event);
    }

    <T> Observable<T> observe(Class<T> eventClass) {
        return bus.ofType(eventClass);
    }
}

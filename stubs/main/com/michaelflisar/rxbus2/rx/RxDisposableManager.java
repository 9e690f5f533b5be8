// Stand-in for the maker's rxbus2 library (not served by any registry): RxDisposableManager keeps
// subscriptions per owner object and disposes all of an owner's subscriptions at once.
package com.michaelflisar.rxbus2.rx;

import java.util.HashMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public final class RxDisposableManager {

    private static final HashMap<Object, CompositeDisposable> DISPOSABLES = new HashMap<>();

    private RxDisposableManager() {
    }

    /**
     * Keeps the subscription under the owner until dispose(owner).
     */
    public static void addDisposable(Object owner, Disposable disposable) {
        synchronized (DISPOSABLES) {
            CompositeDisposable composite = DISPOSABLES.get(owner);
            if (composite == null) {
                composite = new CompositeDisposable();
                DISPOSABLES.put(owner, composite);
            }
            composite.add(disposable);
        }
    }

    /**
     * Disposes and forgets every subscription kept under the owner.
     */
    public static void dispose(Object owner) {
        CompositeDisposable composite;
        synchronized (DISPOSABLES) {
            composite = DISPOSABLES.remove(owner);
        }
        if (composite != null)
            composite.dispose();
    }
}

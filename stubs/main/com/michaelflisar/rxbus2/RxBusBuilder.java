// Stand-in for the maker's rxbus2 library (not served by any registry): RxBusBuilder subscribes to
// the RxBus events of one class; optionally bound to an owner (kept in RxDisposableManager under
// it), delivered on the main thread, and queued for an IRxBusQueue owner: while the owner is
// paused its events wait, and they arrive in order once it resumes.
package com.michaelflisar.rxbus2;

import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;

import java.util.ArrayDeque;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class RxBusBuilder<T> {

    private final Class<T> eventClass;
    private Object bound = null;
    private IRxBusQueue queue = null;
    private RxBusMode mode = null;

    private RxBusBuilder(Class<T> eventClass) {
        this.eventClass = eventClass;
    }

    public static <T> RxBusBuilder<T> create(Class<T> eventClass) {
        return new RxBusBuilder<>(eventClass);
    }

    /**
     * The subscription is kept under this owner; RxDisposableManager.dispose(owner) ends it.
     */
    public RxBusBuilder<T> withBound(Object owner) {
        this.bound = owner;
        return this;
    }

    /**
     * Events are delivered only while the owner is resumed; the ones sent meanwhile wait.
     */
    public RxBusBuilder<T> withQueuing(IRxBusQueue queue) {
        this.queue = queue;
        return this;
    }

    /**
     * Without a mode, events arrive on the thread that sent them.
     */
    public RxBusBuilder<T> withMode(RxBusMode mode) {
        this.mode = mode;
        return this;
    }

    public Disposable subscribe(Consumer<? super T> consumer) {
        Observable<T> events = RxBus.get().observe(eventClass);
        if (mode == RxBusMode.Main)
            events = events.observeOn(AndroidSchedulers.mainThread());
        if (queue != null) {
            final Observable<T> source = events;
            final IRxBusQueue owner = queue;
            events = Observable.create(emitter -> new QueueGate<>(emitter, owner).start(source));
        }
        Disposable disposable = events.subscribe(consumer);
        if (bound != null)
            RxDisposableManager.addDisposable(bound, disposable);
        return disposable;
    }

    /**
     * Passes events on while the owner is resumed and holds them back, in order, while it is not.
     */
    private static final class QueueGate<T> {

        private final ObservableEmitter<T> emitter;
        private final IRxBusQueue owner;
        private final ArrayDeque<T> pending = new ArrayDeque<>();
        private final CompositeDisposable parts = new CompositeDisposable();

        QueueGate(ObservableEmitter<T> emitter, IRxBusQueue owner) {
            this.emitter = emitter;
            this.owner = owner;
        }

        void start(Observable<T> source) {
            emitter.setDisposable(parts);
            parts.add(source.subscribe(this::onEvent, emitter::onError));
            parts.add(Flowable.fromPublisher(owner.getResumeObservable()).subscribe(resumed -> {
                if (resumed)
                    flush();
            }, emitter::onError));
        }

        synchronized void onEvent(T event) {
            if (emitter.isDisposed())
                return;
            if (pending.isEmpty() && owner.isBusResumed())
                emitter.onNext(event);
            else
                pending.add(event);
        }

        synchronized void flush() {
            while (!pending.isEmpty() && !emitter.isDisposed() && owner.isBusResumed())
                emitter.onNext(pending.poll());
        }
    }
}

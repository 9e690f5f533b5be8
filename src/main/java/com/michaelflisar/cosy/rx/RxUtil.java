/*
 * Supplies RxJava transformers reused by the app's pipelines: caching with unlimited retry,
 * scheduler switching between the io pool and the Android main thread, and a hook that rolls the
 * database's fast-save transaction when a stream finishes.
 */
package com.michaelflisar.cosy.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.michaelflisar.cosy.app.MainApp;

public class RxUtil {

    // -----------------------------------------
    // COSY specific transformer methods
    // -----------------------------------------

    public static <T> ObservableTransformer<T, T> observableRetryIoMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                // retry resubscribes after any error without limit; replay with autoConnect
                // connects upstream on the first subscriber and replays every item to later ones,
                // so the upstream work runs once.
                return upstream.retry().replay().autoConnect();
            }
        };
    }

    public static <T> SingleTransformer<T, T> singleRetryIoMain() {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(final Single<T> upstream) {
                return applyRetryIoMain(upstream);
            }

            public Single<T> applyRetryIoMain(final Single<T> upstream) {
                // Goes through Observable because replay works on observables; singleOrError turns
                // the replayed item back into a Single and would signal an error if upstream
                // completed empty.
                return upstream
                        .retry()
                        .toObservable()
                        .replay()
                        .autoConnect()
                        .singleOrError();
            }
        };
    }

    // -----------------------------------------
    // general Transformer methods
    // -----------------------------------------

    public static <T> SingleTransformer<T, T> singleIoMain() {
        // Work is subscribed on the io scheduler and results are delivered on the Android main
        // thread.
        return single -> single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> observableIoMain() {
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> observableProgress() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // When a fast-save transaction is open, it is ended and a new one begun, so writes
                // made during the stream are finished while fast saving stays active for later
                // writes.
                return upstream.doOnTerminate(() -> {
                    if (MainApp.getDatabase().isFastSaveActive()) {
                        MainApp.getDatabase().endFastSaveTransaction();
                        MainApp.getDatabase().beginFastSaveTransaction();
                    }
                }).doOnDispose(() -> {
                    if (MainApp.getDatabase().isFastSaveActive()) {
                        MainApp.getDatabase().endFastSaveTransaction();
                        MainApp.getDatabase().beginFastSaveTransaction();
                    }
                });
            }
        };
    }
}

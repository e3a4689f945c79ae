/*
 * Runs one app-wide RxJava ticker held in a static Disposable. interval cancels any earlier ticker
 * before starting a new one. cancel disposes the ticker and clears the field, so calling it twice,
 * or with nothing running, does nothing.
 */
package com.pelnelix.ventures.tools;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One shared ticker: ticks 0, 1, 2, ... every period seconds on the main thread, the first at once,
 * until cancel(). A new interval replaces the running one.
 */
public class TMCountDown {

    public interface IRxNext {
        void doNext(long tick) throws Exception;
    }

    private static Disposable disposable;

    public static void interval(long period, final IRxNext next) {
        cancel();
        // Ticks are made off the main thread and moved onto it by observeOn, so doNext may touch
        // views; an exception from doNext ends the subscription.
        disposable = Observable.interval(0, period, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        if (next != null) {
                            next.doNext(tick);
                        }
                    }
                });
    }

    public static void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}

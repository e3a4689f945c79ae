/*
 * Each body passes to callback.onResponse, and any exception thrown there is passed to onError.
 * Parse failures therefore reach the same callback as network failures.
 */
package com.pelnelix.ventures.api;

import com.pelnelix.ventures.api.callback.ResponseCallback;
import com.pelnelix.ventures.log.TMLog;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands one request's answer body (or failure) to its callback, tagged with the request's name.
 * TMApiManager.call subscribes it on the main thread. A cancelled call goes to onCancel.
 */
public class RxSubscriber<T> implements Observer<String> {

    private static final String TAG = "RxSubscriber";

    /**
     * Passed unchanged to every callback method so that one callback can tell its requests apart.
     */
    private final String tag;
    private final ResponseCallback callback;

    public RxSubscriber(String tag, ResponseCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel the request itself.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(String body) {
        // With no callback, bodies are dropped; errors are still logged below.
        if (callback == null) {
            return;
        }
        try {
            callback.onResponse(tag, body);
        } catch (Exception e) {
            TMLog.e(TAG, tag + ": " + e);
            callback.onError(tag, e);
        }
    }

    @Override
    public void onError(Throwable e) {
        TMLog.e(TAG, tag + ": " + e);
        if (callback == null) {
            return;
        }
        // OkHttp reports a cancelled call as an IOException with the message "Canceled".
        if (e instanceof IOException && "Canceled".equals(e.getMessage())) {
            callback.onCancel(tag, e);
        } else {
            callback.onError(tag, e);
        }
    }

    @Override
    public void onComplete() {
    }
}

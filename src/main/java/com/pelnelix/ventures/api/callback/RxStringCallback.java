/*
 * Hands the body to onNext unchanged; errors and cancels do nothing unless overridden.
 */
package com.pelnelix.ventures.api.callback;

/**
 * Gets the answer body as it came.
 */
public abstract class RxStringCallback extends ResponseCallback {

    public abstract void onNext(Object tag, String response);

    @Override
    public void onResponse(Object tag, String body) {
        onNext(tag, body);
    }

    @Override
    public void onError(Object tag, Throwable e) {
    }

    @Override
    public void onCancel(Object tag, Throwable cause) {
    }
}

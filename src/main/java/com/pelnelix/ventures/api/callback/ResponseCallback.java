/*
 * Defines the three outcomes of a request, and derives each subclass's log tag from its runtime
 * class.
 */
package com.pelnelix.ventures.api.callback;

/**
 * Base of the kit's request callbacks. RxSubscriber hands each answer body to onResponse, on the
 * main thread; subclasses turn it into their onNext. TAG names the callback's class for logs.
 */
public abstract class ResponseCallback {

    protected final String TAG;

    public ResponseCallback() {
        String name = getClass().getName();
        // Keeps the text after the last dot: "a.b.Outer$Inner" gives "Outer$Inner", and an
        // anonymous class gives something like "Outer$1".
        TAG = name.substring(name.lastIndexOf('.') + 1);
    }

    /** One answer body of the request tagged tag. */
    public abstract void onResponse(Object tag, String body) throws Exception;

    /**
     * Also receives any exception thrown by onResponse, through RxSubscriber.
     */
    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable cause);
}

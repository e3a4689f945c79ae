package com.pelnelix.ventures.api.callback;

/**
 * Gets the SMS code answer ({code, msg}) as T.
 */
public abstract class TMValidateCodeCallback<T> extends RxResultCallback<T> {
}

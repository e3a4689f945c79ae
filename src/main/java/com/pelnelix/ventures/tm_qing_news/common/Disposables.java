/*
 * Collects a screen's subscriptions so that one clear() disposes them all.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The requests a screen started, disposed together when it goes.
 */
public class Disposables {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Disposes every added subscription, but the container stays usable for later adds.
     */
    public void clear() {
        mDisposables.clear();
    }
}

package com.pelbelio.news.mobile.live_xm.network;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The requests a screen has running, disposed together when it goes.
 */
public class Disposables {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        if (disposable != null) {
            mDisposables.add(disposable);
        }
    }

    public void clear() {
        mDisposables.clear();
    }
}

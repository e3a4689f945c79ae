package com.ixnevex.fc.android.elive.ui

import android.support.v4.app.Fragment

import io.reactivex.disposables.CompositeDisposable

open class BaseLiveFragment : Fragment() {

    protected val mDisposable = CompositeDisposable()

    /**
     * Clearing instead of disposing keeps the container usable, so a view recreated later can
     * still add subscriptions.
     */
    override fun onDestroyView() {
        mDisposable.clear()
        super.onDestroyView()
    }
}

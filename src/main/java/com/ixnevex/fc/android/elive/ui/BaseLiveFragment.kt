package com.ixnevex.fc.android.elive.ui

import android.support.v4.app.Fragment
import android.view.View

import io.reactivex.disposables.CompositeDisposable

open class BaseLiveFragment : Fragment() {

    protected val mDisposable = CompositeDisposable()

    /**
     * The fragment's view; only between onCreateView and onDestroyView (Support Library 28 has no
     * requireView)
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    /**
     * Clearing instead of disposing keeps the container usable, so a view recreated later can
     * still add subscriptions.
     */
    override fun onDestroyView() {
        mDisposable.clear()
        super.onDestroyView()
    }
}

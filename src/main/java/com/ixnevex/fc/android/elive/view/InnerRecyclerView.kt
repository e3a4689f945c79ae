/*
 * A RecyclerView that, as each touch gesture begins on it, asks its parent not to intercept the
 * rest of that gesture.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Horizontal list inside a parent that swipes left and right: on touch down the parent may not intercept the swipe
 */
class InnerRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // The parent clears this flag at the start of every gesture, so the request is made
            // again on each ACTION_DOWN.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}

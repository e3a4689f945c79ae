/*
 * A ViewPager whose user swiping can be switched off. Both touch hooks return false while
 * isCanScroll is false, so the pager neither intercepts nor handles gestures. Page changes made in
 * code are unaffected.
 */
package org.quavetor.app.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomViewPager : ViewPager {
    /**
     * Defaults to false, so swiping stays disabled until setCanScroll(true) is called.
     */
    private var isCanScroll = false

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun setCanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }

    override fun onTouchEvent(arg0: MotionEvent): Boolean {
        return if (isCanScroll) {
            super.onTouchEvent(arg0)
        } else false
    }

    /**
     * Returning false leaves touch events to the child pages.
     */
    override fun onInterceptTouchEvent(arg0: MotionEvent): Boolean {
        return if (isCanScroll) {
            super.onInterceptTouchEvent(arg0)
        } else false
    }


}

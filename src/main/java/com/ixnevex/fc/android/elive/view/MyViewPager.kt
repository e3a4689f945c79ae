/*
 * A ViewPager whose swiping can be switched off. With mEnableScroll false it neither intercepts
 * nor handles touch events, so drags never change the page while its children still receive them.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * Function: 可控制是否左右滑动的ViewPager
 */
class MyViewPager : ViewPager {

    /**
     * Read on each event, so a change applies from the next touch.
     */
    var mEnableScroll = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (mEnableScroll) {
            return super.onInterceptTouchEvent(ev)
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (mEnableScroll) {
            return super.onTouchEvent(event);
        }
        return false;
    }

}

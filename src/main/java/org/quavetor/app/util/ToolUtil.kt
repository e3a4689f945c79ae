/*
 * Touch helper for an EditText inside a scrolling parent.
 */
package org.quavetor.app.util

import android.view.MotionEvent
import android.widget.EditText

object ToolUtil {

    /**
     * 多行输入框在可滚动的页面中自己滚动：能滚动时不让父布局拦截触摸
     */
    fun editTextSlide(editText: EditText) {
        editText.setOnTouchListener { v, event ->
            if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                // Every event except ACTION_UP asks the parent not to intercept, and UP releases
                // it; returning false lets the EditText still handle the touch.
                v.parent.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
            }
            false
        }
    }
}

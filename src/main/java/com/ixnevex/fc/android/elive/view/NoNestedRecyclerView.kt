package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * 不参与嵌套滑动的列表
 */
class NoNestedRecyclerView : RecyclerView {

    constructor(context: Context) : super(context) {
        isNestedScrollingEnabled = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isNestedScrollingEnabled = false
    }
}

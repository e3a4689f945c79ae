/*
 * A RecyclerView whose constructors both switch off nested scrolling, so its scrolls are not
 * dispatched to a nested-scrolling parent.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A list that takes no part in nested scrolling
 */
class NoNestedRecyclerView : RecyclerView {

    constructor(context: Context) : super(context) {
        isNestedScrollingEnabled = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isNestedScrollingEnabled = false
    }
}

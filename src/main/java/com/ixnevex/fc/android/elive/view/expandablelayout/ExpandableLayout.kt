/*
 * A FrameLayout that measures its children as usual, then caps its own height while collapsed.
 * toggle flips the state and requests a new layout.
 */
package com.ixnevex.fc.android.elive.view.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Expandable layout: collapsed it shows at most collapsedHeight, expanded all of its content
 */
class ExpandableLayout : FrameLayout {

    var isExpanded = false
        private set

    /**
     * This is 120 dp converted to pixels, e.g. 360 at density 3.
     */
    private val mCollapsedHeight = (120 * resources.displayMetrics.density).toInt()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun toggle() {
        isExpanded = !isExpanded
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children keep their full measured size and only this layout is clipped; content shorter
        // than the cap keeps its own height.
        if (!isExpanded && measuredHeight > mCollapsedHeight) {
            setMeasuredDimension(measuredWidth, mCollapsedHeight)
        }
    }
}

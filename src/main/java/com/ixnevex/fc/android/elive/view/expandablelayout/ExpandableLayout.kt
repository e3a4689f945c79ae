package com.ixnevex.fc.android.elive.view.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 可展开的布局：收起时最多显示 collapsedHeight 高，展开时显示全部内容
 */
class ExpandableLayout : FrameLayout {

    var isExpanded = false
        private set

    private val mCollapsedHeight = (120 * resources.displayMetrics.density).toInt()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun toggle() {
        isExpanded = !isExpanded
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isExpanded && measuredHeight > mCollapsedHeight) {
            setMeasuredDimension(measuredWidth, mCollapsedHeight)
        }
    }
}

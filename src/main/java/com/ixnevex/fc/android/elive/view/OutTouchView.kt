package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 弹出面板外的透明区域，点击时关闭面板
 */
class OutTouchView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

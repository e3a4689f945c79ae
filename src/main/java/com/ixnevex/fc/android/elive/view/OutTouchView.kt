/*
 * A plain View with only the two standard constructors; it adds no behaviour of its own.
 */
package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The transparent area outside a popup panel; tapping it closes the panel
 */
class OutTouchView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

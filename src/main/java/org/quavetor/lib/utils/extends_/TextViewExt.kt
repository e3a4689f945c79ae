/*
 * Puts a drawable on one side of a TextView while keeping the other three, using the
 * compoundDrawables order left, top, right, bottom. Each setter first sizes the drawable to its
 * minimum width and height, since setCompoundDrawables draws with whatever bounds are already set.
 */
package org.quavetor.lib.utils.extends_

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.widget.TextView

/**
 *  拓展TextView扩展
 */


fun Context.getDrawableRes(@DrawableRes resId: Int): Drawable {
    // Throws NullPointerException when ContextCompat returns no drawable for the id.
    return ContextCompat.getDrawable(this,resId)!!
}

fun TextView.drawableLeft(@DrawableRes id: Int) {

    val drawable = context.getDrawableRes(id).apply {
        // A drawable's bounds start at zero size, so without this call it would not show.
        this.setBounds(0, 0, minimumWidth, minimumHeight)
    }

    this.setCompoundDrawables(drawable, this.compoundDrawables[1], this.compoundDrawables[2], this.compoundDrawables[3])
}

fun TextView.drawableBottom(@DrawableRes id: Int) {

    val drawable = context.getDrawableRes(id).apply {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
    }
    this.setCompoundDrawables(this.compoundDrawables[0], this.compoundDrawables[1], this.compoundDrawables[2], drawable)

}

fun TextView.drawableRight(@DrawableRes id: Int) {

    val drawable = context.getDrawableRes(id).apply {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
    }
    this.setCompoundDrawables(this.compoundDrawables[0], this.compoundDrawables[1], drawable, this.compoundDrawables[3])

}

fun TextView.drawableTop(@DrawableRes id: Int) {
    val drawable = context.getDrawableRes(id).apply {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
    }
    this.setCompoundDrawables(this.compoundDrawables[0], drawable, this.compoundDrawables[2], this.compoundDrawables[3])
}

fun TextView.drawableTop(dw: Drawable) {
    // Changes the bounds of the passed drawable itself, so any other holder of it sees the new
    // size.
    val drawble = dw.apply {
        this.setBounds(0, 0, minimumWidth, minimumHeight)
    }

    this.setCompoundDrawables(this.compoundDrawables[0], drawble, this.compoundDrawables[2], this.compoundDrawables[3])
}

fun TextView.clearDrawable() {
    this.setCompoundDrawables(null, null, null, null)
}

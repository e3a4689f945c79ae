/*
 * Gives MultipleImgTxtBinder a one-column grid. It also defines gridSpace, the item spacing that
 * the one-, two- and three-column image-text binders all use.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.ixnevex.fc.android.elive.transferee.transfer.Transferee

/**
 * Image-text with one picture (or none)
 */
class ImgTxt1Binder(transfer: Transferee) : MultipleImgTxtBinder(transfer) {

    override fun createGridLayoutManager(context: Context) = GridLayoutManager(context, 1)

    override fun createGridSpace() = gridSpace(1)
}

/**
 * Leaves 4 pixels between the grid's pictures
 */
internal fun gridSpace(spanCount: Int): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Items outside the last column get a right gap; every item gets a bottom gap. For
        // example, with spanCount 3, position 5 falls in column 2 and gets no right gap, while
        // position 4 gets 4.
        outRect.set(0, 0, if (position % spanCount < spanCount - 1) 4 else 0, 4)
    }
}

package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.ixnevex.fc.android.elive.transferee.transfer.Transferee

/**
 * 单图（或无图）的图文
 */
class ImgTxt1Binder(transfer: Transferee) : MultipleImgTxtBinder(transfer) {

    override fun createGridLayoutManager(context: Context) = GridLayoutManager(context, 1)

    override fun createGridSpace() = gridSpace(1)
}

/**
 * 网格图片之间留 4 像素的间距
 */
internal fun gridSpace(spanCount: Int): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, 0, if (position % spanCount < spanCount - 1) 4 else 0, 4)
    }
}

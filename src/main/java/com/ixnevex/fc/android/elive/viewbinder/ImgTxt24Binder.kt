package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.support.v7.widget.GridLayoutManager

import com.ixnevex.fc.android.elive.transferee.transfer.Transferee

/**
 * 两张或四张图的图文，两列
 */
class ImgTxt24Binder(transfer: Transferee) : MultipleImgTxtBinder(transfer) {

    override fun createGridLayoutManager(context: Context) = GridLayoutManager(context, 2)

    override fun createGridSpace() = gridSpace(2)
}

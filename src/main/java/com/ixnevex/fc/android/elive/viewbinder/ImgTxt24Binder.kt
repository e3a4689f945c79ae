/*
 * Works like the one-picture binder but with a two-column grid and matching spacing, so two or
 * four pictures fill one or two rows.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.support.v7.widget.GridLayoutManager

import com.ixnevex.fc.android.elive.transferee.transfer.Transferee

/**
 * Image-text with two or four pictures, two columns
 */
class ImgTxt24Binder(transfer: Transferee) : MultipleImgTxtBinder(transfer) {

    override fun createGridLayoutManager(context: Context) = GridLayoutManager(context, 2)

    override fun createGridSpace() = gridSpace(2)
}

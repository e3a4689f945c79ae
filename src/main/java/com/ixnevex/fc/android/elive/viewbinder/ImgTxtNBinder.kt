/*
 * Uses a three-column grid with matching gridSpace, so right gaps fall only on the first two
 * columns of each row.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.support.v7.widget.GridLayoutManager

import com.ixnevex.fc.android.elive.transferee.transfer.Transferee

/**
 * Image-text with any other number of pictures, three columns
 */
class ImgTxtNBinder(transfer: Transferee) : MultipleImgTxtBinder(transfer) {

    override fun createGridLayoutManager(context: Context) = GridLayoutManager(context, 3)

    override fun createGridSpace() = gridSpace(3)
}

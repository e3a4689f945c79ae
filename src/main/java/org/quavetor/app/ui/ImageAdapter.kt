/*
 * Binds each Image in the grid to its cell and picks the cell's look and click handling from the
 * item's type. Images and videos show upload progress, a failure label and a delete button, and
 * the placeholder cell opens the fragment's photo picker. On each bind the item keeps a reference
 * to its cell's progress bar, so upload callbacks can drive that bar directly. Clicks reach back
 * into the fragment for its imageAdapter and selectPhotoBottom.
 */
package org.quavetor.app.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_pic_create.view.*
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.R
import org.quavetor.app.model.Image
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk25.coroutines.onClick

class ImageAdapter(internal val fragment: CreateDiscloseFragment, layoutResId: Int) : BaseQuickAdapter<Image, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Image) {
        val it = helper.itemView
        // 1: image, 2: video, 103: the "add photo" placeholder
        when (item.type) {
            1 -> {
                // Cells are recycled, so the progress bar reference is reassigned on every bind to
                // point at the cell that currently shows this item.
                item.progressBar = it.cpb_progress
                // Progress 100 means the upload has finished. For non-video items the upload
                // listener also sets 100 on failure, so the bar hides in both cases.
                it.cpb_progress.visibility = if (item.progress == 100) View.GONE else View.VISIBLE
                it.tv_upload_fail.visibility = if (item.uploadFail) View.VISIBLE else View.GONE
                it.iv_delete.visibility = View.VISIBLE
                it.iv_image.loadImage(fragment, item.path, showGif = true)
                it.onClick { previewImageClick(item, helper) }
                it.iv_delete.onClick { deleteImageClick(item, helper) }
            }
            2 -> {
                item.progressBar = it.cpb_progress
                it.cpb_progress.visibility = if (item.progress == 100) View.GONE else View.VISIBLE
                it.tv_upload_fail.visibility = if (item.uploadFail) View.VISIBLE else View.GONE
                it.iv_delete.visibility = View.VISIBLE
                it.iv_image.loadImage(fragment, item.path, R.drawable.img_default_video_edit, showGif = true)
                it.onClick { previewVideoClick(item, helper) }
                // Video deletion happens inline. It clears the item's progress bar reference so
                // later callbacks stop touching this cell, removes the item from the data, and
                // notifies removal at the holder's current layout position.
                it.iv_delete.onClick {
                    item.progressBar = null
                    fragment.imageAdapter.data.remove(item)
                    fragment.imageAdapter.notifyItemRemoved(helper.layoutPosition)
                }
            }
            103 -> {
                // The placeholder has no upload, so it drops any progress bar reference it may
                // have kept from an earlier bind of a recycled cell.
                item.progressBar = null
                it.cpb_progress.visibility = View.GONE
                it.iv_delete.visibility = View.GONE
                it.iv_image.imageResource = R.drawable.img_choose_photo
                it.onClick {
                    fragment.selectPhotoBottom.show()
                }
            }
        }
    }



    /**
     * Each helper wraps the item and holder in a click-handler object and calls its onClick with
     * the cell view, inside the coroutine scope of the click.
     */
    private suspend fun CoroutineScope.previewImageClick(item: Image, helper: BaseViewHolder) =
            with(ImageDetailClick(this@ImageAdapter, item, helper)) { onClick(helper.itemView) }

    private suspend fun CoroutineScope.deleteImageClick(item: Image, helper: BaseViewHolder) =
            with(ImageRemoveClick(this@ImageAdapter, item, helper)) { onClick(helper.itemView) }

    private suspend fun CoroutineScope.previewVideoClick(item: Image, helper: BaseViewHolder) =
            with(VideoPlayClick(this@ImageAdapter, item, helper)) { onClick(helper.itemView) }
}

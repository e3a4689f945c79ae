/*
 * Handles a tap on an image item: unless its upload failed, the image opens in a preview dialog; a
 * failed one is passed back to the fragment's upload.
 */
package org.quavetor.app.ui

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.model.Image
import org.quavetor.app.widget.ImageDetailDialog

/**
 * 图片详情回调
 */
internal class ImageDetailClick(private val adapter: ImageAdapter,
                                private val item: Image, private val helper: BaseViewHolder) {

    suspend fun CoroutineScope.onClick(view: View?) {
        if (!item.uploadFail) {
            val dialog = ImageDetailDialog(adapter.fragment.activity!!)
                    .setImages(adapter.data.filter {
                        it.type != 103
                    }.map { it.path }, helper.layoutPosition)
            dialog.setCanSave(false)
            dialog.show()
        } else {
            adapter.fragment.uploadImage(item)
        }
    }
}

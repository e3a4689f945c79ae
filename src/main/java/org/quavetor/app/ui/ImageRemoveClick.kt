/*
 * Removes a tapped image from the fragment's image list and tells the adapter which row went away.
 */
package org.quavetor.app.ui

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.model.Image

/**
 * 图片移除回调
 */
internal class ImageRemoveClick(private val adapter: ImageAdapter, private val item: Image, private val helper: BaseViewHolder) {

    suspend fun CoroutineScope.onClick(view: View?) {
        // Clears the item's progress bar reference before the item leaves the list.
        item.progressBar = null
        adapter.fragment.imageAdapter.data.remove(item)
        adapter.fragment.imageAdapter.notifyItemRemoved(helper.layoutPosition)
    }
}

/*
 * Handles a tap on a video item: unless its upload failed, the video plays from its path; a failed
 * one is passed back to the fragment's upload.
 */
package org.quavetor.app.ui

import android.net.Uri
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.model.Image
import org.quavetor.lib.utils.ToastUtil

internal class VideoPlayClick(private val adapter: ImageAdapter,
                              private val item: Image, private val helper: BaseViewHolder) {

    suspend fun CoroutineScope.onClick(view: View?) {
        if (!item.uploadFail) {
            // A null or empty path shows a toast and returns before Uri.parse is reached.
            if (item.path.isNullOrEmpty()) {
                ToastUtil.showToast("视频地址不正确")
                return
            }
            VideoPlayActivity.startForUri(adapter.fragment.activity!!, Uri.parse(item.path))
        } else {
            adapter.fragment.uploadImage(item)
        }
    }
}

/*
 * Receives upload callbacks for one Image and copies them onto that item and its grid cell.
 * Progress moves the item's stored progress bar directly. On completion the returned url is
 * registered through CommApi.uploadAtt and the resulting id and path are stored as the item's
 * attchment. Each failure path instead stores an attachment with id "0" and sets uploadFail. Every
 * final outcome rebinds the item's cell, and video items (type 2) skip progress tracking.
 */
package org.quavetor.app.ui

import android.view.View
import com.pelnelix.ventures.devkit.oss.OnUploadListener
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Image
import org.quavetor.app.network.CommApi
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.extends_.logd

/**
 * 上传文件的监听器
 */
class UploadImageListener(private val fragment: CreateDiscloseFragment, private val image: Image) : OnUploadListener {

    /**
     * For non-video items, progress is set to 100 so that the next bind hides the bar.
     */
    override fun uploadFail(info: String?) {
        if (image.type != 2) {
            image.progress = 100
        }
        image.uploadFail = true
        logd("上传失败image：$info")
        image.attchment = Attchment("0", image.type, "上传失败")
        if (image.progressBar != null && image.type != 2) {
            image.progressBar!!.visibility = View.GONE
        }
        // The position is looked up afresh because deletions may have moved the item since the
        // upload started.
        fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
    }

    /**
     * For example, progress 40 on an image shows the bar at 40. Video callbacks are ignored.
     */
    override fun updateProgress(progress: Int) {
        if (image.type != 2) {
            image.progress = progress
            if (image.progressBar != null) {
                image.progressBar!!.visibility = View.VISIBLE
                image.progressBar!!.progress = image.progress
            }
        }
    }

    override fun uploadComplete(url: String?) {
        // A null url returns at once, so the item keeps its last progress and uploadFail stays
        // unchanged.
        url ?: return
        CommApi.uploadAtt(1, url).request({
            if (image.type != 2) {
                image.progress = 100
            }
            // A null response is handled the same way as the error lambda below: the item is
            // marked failed and gets the "0" attachment.
            if (it != null) {
                logd("上传成功image：${it.path}")
                image.attchment = Attchment(it.att_id, image.type, it.path)
            } else {
                image.uploadFail = true
                logd("上传失败image：")
                image.attchment = Attchment("0", image.type, "上传失败")
            }
            if (image.progressBar != null && image.type != 2) {
                image.progressBar!!.visibility = View.GONE
            }
            fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
        }, {
            if (image.type != 2) {
                image.progress = 100
            }
            image.uploadFail = true
            logd("上传失败image：${it.message}")
            image.attchment = Attchment("0", image.type, "上传失败")
            if (image.progressBar != null && image.type != 2) {
                image.progressBar!!.visibility = View.GONE
            }
            fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
        })
    }

}

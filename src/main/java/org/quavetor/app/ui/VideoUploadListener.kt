/*
 * Tracks the upload of one Image's video and writes the outcome back into that image and the
 * fragment's list. Progress callbacks show and fill the image's progress bar. On completion, the
 * returned url is registered through CommApi.uploadAtt. The result, or any failure, then sets
 * videoAttchment, hides the bar and refreshes that image's row in imageAdapter.
 */
package org.quavetor.app.ui

import android.view.View

import com.pelnelix.ventures.devkit.oss.OnUploadListener

import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Image
import org.quavetor.app.model.UpploadResult
import org.quavetor.app.network.CommApi
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.extends_.logd

class VideoUploadListener(private val fragment: CreateDiscloseFragment, private val image: Image) : OnUploadListener {
    override fun uploadFail(info: String?) {
        image.progress = 100
        logd("上传失败：$info")
        image.uploadFail = true
        // A failure is stored as an attachment with id "0" and the failure text as its path,
        // rather than leaving the attachment empty.
        image.videoAttchment = Attchment("0", image.type, "上传失败")
        if (image.progressBar != null) {
            image.progressBar?.visibility = View.GONE
        }
        // The row is found by searching the adapter data for this image, so only that item is
        // redrawn.
        fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
    }

    override fun updateProgress(progress: Int) {
        image.progress = progress
        if (image.progressBar != null) {
            image.progressBar?.visibility = View.VISIBLE
            image.progressBar?.progress = image.progress
        }
    }

    override fun uploadComplete(url: String?) {
        // A null url makes no request and changes no state, so progress and uploadFail keep their
        // last values.
        if (url != null) {
            CommApi.uploadAtt(2, url).request({ result: UpploadResult? ->
                image.progress = 100
                // A null result is handled the same way as the error branch below.
                if (result != null) {
                    logd("上传成功：${result.path}")
                    image.videoAttchment = Attchment(result.att_id, image.type, result.path)
                } else {
                    logd("上传失败：")
                    image.uploadFail = true
                    image.videoAttchment = Attchment("0", image.type, "上传失败")
                }
                if (image.progressBar != null) {
                    image.progressBar?.visibility = View.GONE
                }
                fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
            }, { error: Throwable ->
                image.progress = 100
                logd("上传失败：${error.message}")
                image.uploadFail = true
                image.videoAttchment = Attchment("0", image.type, "上传失败")
                if (image.progressBar != null) {
                    image.progressBar?.visibility = View.GONE
                }
                fragment.imageAdapter.notifyItemChanged(fragment.imageAdapter.data.indexOf(image))
            })
        }
    }
}

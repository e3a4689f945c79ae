/*
 * Tracks one media item in an upload list: its type, local paths, upload progress and failure, its
 * progress bar view, and the resulting attachments.
 */
package org.quavetor.app.model

import com.dinuscxj.progressbar.CircleProgressBar

class Image(// 1 图片 2 视频
    var type: Int,
    var path: String? = null, var thumbPath: String? = null) {
    var progress = 0
    var uploadFail = false
    var progressBar: CircleProgressBar? = null
    var attchment: Attchment ?= null
    var videoAttchment: Attchment ?= null

    /**
     * Two calls within the same millisecond return the same name, and TYPE_ADD yields an empty
     * string.
     */
    fun getFileName() = when(type){
        TYPE_IMAGE ->  "${System.currentTimeMillis()}.png"
        TYPE_VIDEO ->  "${System.currentTimeMillis()}.mp4"
        else ->  ""
    }

    companion object {
        const val TYPE_ADD = 103
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}

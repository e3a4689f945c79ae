/*
 * Takes one video frame at construction, compresses it to JPEG in memory and uploads those bytes
 * through FileProgressRequestBody, so progress is reported too.
 */
package org.quavetor.app.network

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.ByteArrayOutputStream

/**
 * 视频的封面：取视频首帧为 JPEG 上传，并报告进度
 */
class VideoImageProgressRequestBody(path: String?, listener: ProgressListener) : RequestBody() {

    /**
     * The frame is read in this initializer, so decoding happens on whichever thread constructs
     * the body.
     */
    private val body = FileProgressRequestBody(RequestBody.create(MediaType.parse("image/jpeg"), frame(path)), listener)

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) = body.writeTo(sink)

    private fun frame(path: String?): ByteArray {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val out = ByteArrayOutputStream()
            // If no frame comes back, nothing is compressed and an empty body is uploaded.
            retriever.frameAtTime?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.toByteArray()
        } finally {
            // The retriever is released even when setDataSource throws, and that exception then
            // propagates out of the constructor.
            retriever.release()
        }
    }
}

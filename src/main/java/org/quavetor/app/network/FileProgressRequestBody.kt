/*
 * Wraps another request body and reports the running byte count to a listener while the body
 * streams out.
 */
package org.quavetor.app.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * 写出请求体时报告进度
 */
class FileProgressRequestBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // Counting sits in a ForwardingSink between the wrapped body and the real sink, and the
        // counter is new on each writeTo, so a retry starts again from 0.
        val counting = Okio.buffer(object : ForwardingSink(sink) {
            var written = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                // The total is the wrapped body's contentLength, which OkHttp reports as -1 when
                // it is unknown.
                listener.onProgress(written, contentLength())
            }
        })
        body.writeTo(counting)
        // Without this flush, bytes still in the outer buffer would be neither sent nor counted.
        counting.flush()
    }
}

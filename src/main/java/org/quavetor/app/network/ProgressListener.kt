/*
 * Called with the cumulative bytes written so far and the expected total.
 */
package org.quavetor.app.network

/**
 * 上传进度：已写出的字节数与总字节数
 */
interface ProgressListener {
    fun onProgress(written: Long, total: Long)
}

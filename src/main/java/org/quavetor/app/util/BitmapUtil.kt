/*
 * Writes bitmaps to disk as files.
 */
package org.quavetor.app.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {

    /**
     * 保存为 PNG 文件，返回其路径，失败时返回 null
     */
    fun saveBitmap(bitmap: Bitmap?, dir: String, name: String): String? {
        if (bitmap == null) return null
        return try {
            val file = File(dir, name)
            // Creates missing directories; if that fails, FileOutputStream throws and the catch
            // below returns null.
            file.parentFile?.mkdirs()
            // use closes the stream even if compress throws; PNG ignores the quality value of 100.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

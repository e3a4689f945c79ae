/*
 * Converts between epoch-millisecond timestamps and date strings with SimpleDateFormat in the
 * default locale and time zone; each call builds a new formatter, and parse failures give 0L or an
 * empty string instead of throwing.
 */
package org.quavetor.lib.utils.extends_

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date

fun Long.toPatternDate(pattern: String): String = SimpleDateFormat(pattern).format(this)

/**
 *
 * 字符串格式{yyyy-MM-dd HH:mm:ss}转时间戳
 */
fun String.toTime(): Long {
    // Empty or null text returns 0L before parsing; unparsable text is caught below and also gives
    // 0L, so callers cannot tell the two cases apart.
    if (TextUtils.isEmpty(this)) {
        return 0L
    }
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(this)
        date.time
    } catch (e: Exception) {
        0L
    }
}

fun String.toTime(pattern: String): Long {
    if (TextUtils.isEmpty(this)) {
        return 0L
    }
    return try {
        val sdf = SimpleDateFormat(pattern)
        val date = sdf.parse(this)
        date.time
    } catch (e: Exception) {
        0L
    }
}

fun String?.toPatternDate(pattern: String): String {
    if (TextUtils.isEmpty(this)) {
        return ""
    }
    return try {
        // The input is always parsed with the fixed yyyy-MM-dd HH:mm:ss format, and only the
        // output uses the given pattern.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(this)
        date.time.toPatternDate(pattern)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Long.toDateText(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(this))

fun Long.toServerDateString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(this))

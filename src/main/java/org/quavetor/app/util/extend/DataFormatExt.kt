/*
 * Turns nullable numbers and timestamp strings into display text. The number helpers map null and
 * zero to a fixed text and otherwise use Double.toString. toFriendlyDate measures elapsed time and
 * reports it in the largest whole unit. isYesterday compares day starts by clearing time fields
 * with clearCalendar.
 */
package org.quavetor.app.util.extend

import java.util.Calendar

import org.quavetor.lib.utils.extends_.toTime

fun Double?.toText(): String {
    // Null and 0.0 both give "0"; any other value keeps Double.toString form, so 3.0 gives "3.0".
    return if (this == null || this == 0.0) {
        "0"
    } else {
        this.toString()
    }
}

fun Double?.toSymbolText(): String {
    // 2.5 gives "+2.5", -1.0 gives "-1.0", and null or zero gives "+0".
    return if (this == null || this == 0.0) {
        "+0"
    } else if (this >= 0) {
        "+" + this.toString()
    } else this.toString()
}

fun String?.toFriendlyDate(): String {
    if (this == null || this.isEmpty()) return ""
    val timestamp = this.toTime()
    // Treats the parsed value as epoch milliseconds, so a future time gives a negative duration
    // and falls into the first branch.
    val duration = System.currentTimeMillis() - timestamp
    val target: String
    var descTime = duration / (1000 * 60)          // 换算成分钟
    if (duration < 1000 * 60) {
        return "刚刚"
    } else if (descTime < 60) {                         // 小于一小时
        target = "分钟前"
    } else if ((descTime / 60).also { descTime = it } < 24) {    // 小于一天
        target = "小时前"
    } else if ((descTime / 24).also { descTime = it } < 365) {    // 小于一年
        target = "天前"
    } else {
        // Days become whole years, so 800 days gives 2.
        descTime /= 365
        target = "年前"
    }
    return "$descTime$target"
}

private fun isYesterday(timestamp: Long): Boolean {
    val yesterday = Calendar.getInstance()
    // Zeroes the time fields so the calendar holds midnight today. Stepping back one day then
    // gives the start of yesterday.
    clearCalendar(yesterday, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)
    yesterday.add(Calendar.DATE, -1)
    val yesterdayStartMillis = yesterday.timeInMillis

    yesterday.timeInMillis = timestamp
    clearCalendar(yesterday, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)
    val timestampStartMillis = yesterday.timeInMillis

    // True only when both values truncate to the same local day start.
    return yesterdayStartMillis == timestampStartMillis
}

private fun clearCalendar(c: Calendar, vararg fields: Int) {
    for (f in fields) {
        // Sets each listed field to 0. The callers pass only time-of-day fields.
        c.set(f, 0)
    }
}

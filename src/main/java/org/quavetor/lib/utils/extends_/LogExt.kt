/*
 * Forwards debug and error messages, with or without a key, to KLog.
 */
package org.quavetor.lib.utils.extends_

import com.socks.library.KLog

/**
 *  Log打印扩展
 */

fun logd(msg: Any?) {
    KLog.d(msg)
}

fun logd(key: String, msg: Any?) {
    KLog.d(key, msg)
}


fun loge(msg: Any?) {
    KLog.e(msg)
}

fun loge(key: String, msg: Any?) {
    KLog.e(key, msg)
}

/**
 * Renamed on the JVM because this extension would otherwise compile to the same static signature
 * as logd(msg).
 */
@JvmName("logdThis")
fun Any?.logd() = logd(this)

/*
 * Forwards to Log.d unchanged, adding no filtering or formatting.
 */
package com.ixnevex.fc.android.elive.utils

import android.util.Log

object LogUtils {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

/*
 * Lets any object show a short, long or error toast by delegating to ToastUtil; the receiver
 * itself is never used.
 */
package org.quavetor.lib.utils.extends_

import org.quavetor.lib.utils.ToastUtil

/**
 *  Toast扩展
 */
fun Any.mToast(message: Int) {
    ToastUtil.showToast(message)
}

fun Any.mToast(message: CharSequence?) {
    ToastUtil.showToast(message)
}


fun Any.mToastLong(message: Int) {
    ToastUtil.showToastLong(message)
}


fun Any.mToastLong(message: CharSequence?) {
    ToastUtil.showToastLong(message)
}


fun Any.mToastError(message: String?, exceptMsg: String? = null) {
    ToastUtil.toastError(message, exceptMsg)
}

/*
 * Shows short or long toasts on the Application given to init, which has to run first because
 * application is lateinit and any earlier call throws. Resource ids are turned into strings, and
 * show drops null or empty text, so toastError with both arguments empty shows nothing.
 */
package org.quavetor.lib.utils

import android.app.Application
import android.text.TextUtils
import android.widget.Toast

/**
 * Toast 工具，空文本不显示
 */
object ToastUtil {

    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    fun showToast(resId: Int) = showToast(application.getString(resId))

    fun showToast(message: CharSequence?) = show(message, Toast.LENGTH_SHORT)

    fun showToastLong(resId: Int) = showToastLong(application.getString(resId))

    fun showToastLong(message: CharSequence?) = show(message, Toast.LENGTH_LONG)

    /**
     * 优先显示 message，为空时显示 exceptMsg
     */
    fun toastError(message: String?, exceptMsg: String?) =
            showToast(if (TextUtils.isEmpty(message)) exceptMsg else message)

    private fun show(message: CharSequence?, duration: Int) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(application, message, duration).show()
        }
    }
}

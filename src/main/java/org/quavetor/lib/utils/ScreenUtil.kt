/*
 * Reads the application's display metrics on every call; dip2px rounds by adding 0.5 before
 * truncating, so 10dp at density 1.5 gives 15.
 */
package org.quavetor.lib.utils

import org.quavetor.lib.context.BaseApplication

/**
 * 屏幕尺寸工具
 */
object ScreenUtil {

    private val metrics
        get() = BaseApplication.instance.resources.displayMetrics

    fun dip2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    fun getScreenWidth(): Int = metrics.widthPixels

    fun getScreenHeight(): Int = metrics.heightPixels
}

/*
 * Plain constants for other code to read; nothing here has logic.
 */
package org.quavetor.app.context

/**
 * 应用配置：Bugly 的 AppId，媒体与临时文件的目录名
 */
object AppConfig {

    const val BUGLY_APPID = "BUGLY_APP_ID"

    val DIR_MEDIA = "media"

    val DIR_TEMP = "temp"
}

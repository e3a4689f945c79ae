/*
 * OkHttp interceptor that records the server's Date header and the device clock, in milliseconds,
 * on AppUtil each time a response arrives.
 */
package org.quavetor.lib.network.response

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import org.quavetor.lib.utils.AppUtil

/**
 * desc: 获取服务器时间 以及手机时间
 */
class ServerTimeInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        try {
            // A missing or unparsable Date header yields null, so the !! throws; the catch leaves
            // both stored times unchanged and the response is still returned.
            val date = response.headers().getDate("Date")
            AppUtil.serverTime = date!!.time
            AppUtil.mobileTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return response
    }
}

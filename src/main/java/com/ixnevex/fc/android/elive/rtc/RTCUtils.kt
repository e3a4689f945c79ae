/*
 * Creates the co-host engine, first optionally pointing it at a server address read from the
 * stored base config JSON.
 */
package com.ixnevex.fc.android.elive.rtc

import android.content.Context
import com.google.gson.JsonParser
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNRTCEngineEventListener
import com.qiniu.droid.rtc.QNRTCSetting
import com.qiniu.droid.rtc.net.ServerUrls

/**
 * Creation of the co-host engine
 */
object RTCUtils {

    /**
     * Addresses of the co-host services (engine config, room auth) in the base config; when unset the engine uses its
     * defaults
     */
    private const val KEY_RTC_SERVER = "fc_rtc_server"

    fun createQNRTCEngine(context: Context, listener: QNRTCEngineEventListener): QNRTCEngine {
        // Any failure while reading the key becomes null: Gson throws RuntimeException subclasses
        // when the text is not JSON, not an object, or the value is not a string, and ?. covers a
        // missing key.
        val server = try {
            JsonParser().parse(TMSharedPUtil.getTMBaseConfigString(context)).asJsonObject.get(KEY_RTC_SERVER)?.asString
        } catch (e: RuntimeException) {
            null
        }
        // The same address goes to both the config and MCS keys; with none, values stored earlier
        // are left untouched. apply updates the in-memory preferences immediately, so they are
        // already present when the engine is created on the next line.
        if (!server.isNullOrEmpty()) {
            context.getSharedPreferences(ServerUrls.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ServerUrls.KEY_CONFIG_SERVER, server)
                .putString(ServerUrls.KEY_MCS_SERVER, server)
                .apply()
        }
        return QNRTCEngine.createEngine(context, QNRTCSetting(), listener)
    }
}

package com.ixnevex.fc.android.elive.rtc

import android.content.Context
import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNRTCEngineEventListener
import com.qiniu.droid.rtc.QNRTCSetting

/**
 * 连麦引擎的创建
 */
object RTCUtils {

    fun createQNRTCEngine(context: Context, listener: QNRTCEngineEventListener): QNRTCEngine {
        return QNRTCEngine.createEngine(context, QNRTCSetting(), listener)
    }
}

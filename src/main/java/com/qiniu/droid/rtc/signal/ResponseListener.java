/*
 * Receives one request's result: the server reply with its code and error, or a timeout with a
 * null message.
 */
package com.qiniu.droid.rtc.signal;

import android.support.annotation.NonNull;

import com.qiniu.droid.rtc.engine.RtcError;

import org.json.JSONObject;

public interface ResponseListener {
    void onResponse(@NonNull SignalType type, @NonNull RtcError error, JSONObject message);
}

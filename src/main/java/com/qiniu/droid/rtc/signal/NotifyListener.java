/*
 * Receives server-pushed messages of the types it was registered for, with their parsed JSON
 * bodies.
 */
package com.qiniu.droid.rtc.signal;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public interface NotifyListener {
    void onNotify(@NonNull SignalType type, JSONObject message);
}

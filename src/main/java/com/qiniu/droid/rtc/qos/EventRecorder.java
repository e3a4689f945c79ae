/*
 * Collects event items into one JSON payload holding a "base" device and app block, an optional
 * "user_base" block, a session id and an "items" array. addEvent appends items, buildPayload
 * returns the assembled object only once at least one item exists, and reset starts a new payload
 * while reusing the cached base and user info. The methods that read or change the payload lock
 * the instance.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;

import com.qiniu.droid.rtc.util.DeviceUtils2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class EventRecorder {
    private Context context;
    private String deviceId;
    private String qosVersion;
    private String sessionId;
    private JSONObject baseInfo;
    private JSONObject userBaseInfo;
    private JSONObject eventData;
    private JSONArray items;

    public EventRecorder(Context context, String deviceId, String qosVersion) {
        // Keeps the application context instead of the one passed in; it is read only by
        // buildBaseInfo for the package name and version name.
        this.context = context.getApplicationContext();
        this.deviceId = deviceId;
        this.qosVersion = qosVersion;
        // reset creates eventData, so setUserInfo and buildPayload never write into a null object.
        reset();
    }

    /**
     * Returns the live eventData, not a copy, or null when no item has been added since the last
     * reset. The session id is written here, at build time, so setSessionId affects the next
     * build. With org.json, putting a null session id removes the key.
     */
    public synchronized JSONObject buildPayload() {
        JSONObject result = null;
        if (items != null && items.length() != 0) {
            // add session id
            putJson(eventData, "session_id", sessionId);
            putJson(eventData, "items", items);
            result = eventData;
        }
        return result;
    }

    /**
     * Builds the base block only once and reuses it. It re-attaches user_base so user info
     * survives a reset. Nulling items makes buildPayload return null until the next addEvent. The
     * session id is kept.
     */
    public synchronized void reset() {
        Logging.v("EventRecorder", "reset data");
        eventData = new JSONObject();
        if (baseInfo == null) {
            buildBaseInfo();
        }
        putJson(eventData, "base", baseInfo);
        if (userBaseInfo != null) {
            putJson(eventData, "user_base", userBaseInfo);
        }
        items = null;
    }

    /**
     * Returns false only for a null item. Params are put after timestamp and event_id, so a param
     * with either name overwrites it. Example: timestamp 1000, eventId 0, params {a=1} gives
     * {"timestamp":1000,"a":1}, because event_id is written only when it is above 0.
     */
    public synchronized boolean addEvent(EventItem eventItem) {
        if (eventItem == null) {
            Logging.e("EventRecorder", "event item is null!");
            return false;
        } else {
            JSONObject item = new JSONObject();
            putJson(item, "timestamp", eventItem.timestamp);
            if (eventItem.eventId > 0) {
                putJson(item, "event_id", eventItem.eventId);
            }
            if (eventItem.params != null && !eventItem.params.isEmpty()) {
                for (Map.Entry<String, Object> param : eventItem.params.entrySet()) {
                    putJson(item, param.getKey(), param.getValue());
                }
            }
            // The array is created lazily; buildPayload treats a null or empty array as nothing to
            // send.
            if (items == null) {
                items = new JSONArray();
            }
            items.put(item);
            // items may carry tokens, so only the event id is logged
            Logging.v("EventRecorder", "new item, event_id: " + eventItem.eventId);
        }
        return true;
    }

    /**
     * Counts the items added since the last reset; it gives 0 right after reset.
     */
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        Logging.i("EventRecorder", "setSessionId: " + this.sessionId);
    }

    /**
     * Reuses one userBaseInfo object, so later resets carry the same values. It also attaches it
     * to the current payload at once rather than waiting for a reset.
     */
    public synchronized void setUserInfo(String userId, String roomName, String appId) {
        if (userBaseInfo == null) {
            userBaseInfo = new JSONObject();
        }

        putJson(userBaseInfo, "user_id", userId);
        putJson(userBaseInfo, "room_name", roomName);
        putJson(userBaseInfo, "app_id", appId);
        putJson(eventData, "user_base", userBaseInfo);
    }

    /**
     * Runs once per recorder. These values are then fixed for its lifetime.
     */
    private void buildBaseInfo() {
        baseInfo = new JSONObject();
        putJson(baseInfo, "qos_version", qosVersion);
        putJson(baseInfo, "device_id", deviceId);
        putJson(baseInfo, "bundle_id", DeviceUtils2.getPackageName(context));
        putJson(baseInfo, "app_version", DeviceUtils2.getVersionName(context));
        putJson(baseInfo, "sdk_version", "3.0.0");
        putJson(baseInfo, "device_model", DeviceUtils2.getDeviceName());
        putJson(baseInfo, "os_platform", "Android");
        putJson(baseInfo, "os_version", DeviceUtils2.getSystemInfo());
    }

    /**
     * A failed put is logged and swallowed; the key is then simply missing from the object.
     */
    private void putJson(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            Logging.e("EventRecorder", "jsonPut error: " + e.getMessage());
        }
    }
}

/*
 * Collects event items into one JSON session, throttled per stream. An item is stored only if its
 * "stream_id" attribute is non-empty and at least intervalMs has passed since the last stored item
 * for that stream. buildSession returns the session with session_id and items, or null when
 * nothing is stored. reset starts a new session and drops items. It keeps the per-stream
 * last-record times, so throttling carries across resets.
 */
package com.qiniu.droid.rtc.qos;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class TaskRecorder {
    private JSONObject session;
    private JSONArray items;
    /**
     * Maps stream id to the timestamp of its last accepted item; reset does not clear it.
     */
    private Map<String, Long> lastRecordTimes;

    private String sessionId;
    /**
     * Compared against differences of item timestamps in shouldRecord.
     */
    private int intervalMs = 10 * 1000; // default 10s

    public TaskRecorder() {
        lastRecordTimes = new HashMap<>();
        reset();
    }

    synchronized public JSONObject buildSession() {
        if (this.items == null || this.items.length() == 0) {
            return null;
        }
        putJson(session, "session_id", sessionId);
        // The live array is stored, not a copy. Items accepted later still appear in the returned
        // session until reset replaces it.
        putJson(session, "items", items);

        return session;
    }

    synchronized public void reset() {
        Logging.v("TaskRecorder", "reset data");
        session = new JSONObject();
        // With items null, buildSession returns null until the next accepted item.
        items = null;
    }

    synchronized public boolean addItem(EventItem item) {
        if( ! shouldRecord(item)) {
            return false;
        }

        JSONObject tmp = new JSONObject();
        putJson(tmp, "timestamp", item.timestamp);
        // Attributes are written after timestamp, so an attribute named "timestamp" overwrites it.
        if(item.attributes != null && !item.attributes.isEmpty()) {
            for (Map.Entry<String, Object> entry : item.attributes.entrySet()) {
                putJson(tmp, entry.getKey(), entry.getValue());
            }
        }
        if (items == null) {
            items = new JSONArray();
        }
        items.put(tmp);
        // Recorded only after acceptance, so rejected items never move the throttle window.
        lastRecordTimes.put((String) item.attributes.get("stream_id"), item.timestamp);
        Logging.v("TaskRecorder", "new item: " + tmp.toString() );

        return true;
    }

    public int itemCount() {
        return items != null ? items.length() : 0;
    }

    synchronized public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        Logging.i("TaskRecorder", "setSessionId: " + sessionId);
    }

    public void setIntervalMs(int intervalMs) {
        // Accepts 10000 to 120000 inclusive. For example, 5000 is logged and ignored, keeping the
        // old value, while 30000 is applied.
        if (intervalMs > 120 * 1000 || intervalMs < 10 * 1000) {
            Logging.e("TaskRecorder", "The recording interval must be more than 10 seconds and less than 120 seconds.");
        } else {
            this.intervalMs = intervalMs;
        }
    }

    private boolean shouldRecord(EventItem item) {
        if (item == null) {
            Logging.e("TaskRecorder", "task item is null!");
            return false;
        }
        String streamId = (String) item.attributes.get("stream_id");
        if (TextUtils.isEmpty(streamId)) {
            return false;
        }
        if (!lastRecordTimes.containsKey(streamId)) {
            return true;
        }
        // With intervalMs 10000 and a last record at 1000, an item at 9000 gives 8000 and is
        // rejected, while one at 11000 is accepted. An older timestamp gives a negative interval
        // and is rejected too.
        long itemInterval = item.timestamp - lastRecordTimes.get(streamId);
        if (itemInterval < intervalMs) {
            return false;
        }
        return true;
    }

    private void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logging.e("TaskRecorder", "jsonPut error: " + e.getMessage());
        }
    }
}

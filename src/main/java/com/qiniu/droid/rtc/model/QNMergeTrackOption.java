/*
 * Immutable position, z value and size of one track inside the merged picture. It is serialised
 * with the track id under trackid and with width and height as w and h.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONObject;

/**
 * Position of one track in the merged picture
 */
public class QNMergeTrackOption {
    private final String trackId;
    private final int x;
    private final int y;
    private final int z;
    private final int width;
    private final int height;

    public QNMergeTrackOption(String trackId, int x, int y, int z, int width, int height) {
        this.trackId = trackId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
    }

    public String getTrackId() {
        return trackId;
    }

    /**
     * Every call builds a fresh JSONObject, and the values are sent as given with no range checks.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "trackid", trackId);
        JsonUtils2.safePut(json, "x", x);
        JsonUtils2.safePut(json, "y", y);
        JsonUtils2.safePut(json, "z", z);
        JsonUtils2.safePut(json, "w", width);
        JsonUtils2.safePut(json, "h", height);
        return json;
    }
}

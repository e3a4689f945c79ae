/*
 * Mutable layout for one user's picture in the merge, filled through setters and serialised to
 * JSON. The user id is stored but never written to the JSON, so the caller has to send it
 * separately. Width and height go out under the short keys w and h.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONObject;

/**
 * Position of one user's picture in the old merge
 */
public class QNMergeOption {
    private String userId;
    private int x;
    private int y;
    private int z;
    private int width;
    private int height;
    /**
     * Both flags default to false, and unset coordinates and sizes default to 0, so an untouched
     * option sends all zeros with hidden and muted false.
     */
    private boolean hidden;
    private boolean muted;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "x", x);
        JsonUtils2.safePut(json, "y", y);
        JsonUtils2.safePut(json, "z", z);
        JsonUtils2.safePut(json, "w", width);
        JsonUtils2.safePut(json, "h", height);
        JsonUtils2.safePut(json, "hidden", hidden);
        JsonUtils2.safePut(json, "muted", muted);
        return json;
    }

    @Override
    public String toString() {
        // Debug text only, such as u1 (10,20,1) 320x240. The hidden and muted flags are not
        // included.
        return userId + " (" + x + "," + y + "," + z + ") " + width + "x" + height;
    }
}

/*
 * Immutable merge job parameters: the job id, publish URL, output size, frame rate and bitrate.
 * They are turned into a flat JSON object whose keys match the field names.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONObject;

/**
 * Merge job: merges the room's tracks into one stream pushed to publishUrl
 */
public class QNMergeJob {
    private final String mergeJobId;
    private final String publishUrl;
    private final int width;
    private final int height;
    private final int fps;
    private final int bitrate;

    public QNMergeJob(String mergeJobId, String publishUrl, int width, int height, int fps, int bitrate) {
        this.mergeJobId = mergeJobId;
        this.publishUrl = publishUrl;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
    }

    public String getMergeJobId() {
        return mergeJobId;
    }

    /**
     * Builds a new JSONObject on every call. The six values are copied as given with no range
     * checks, so zero or negative sizes, fps or bitrate are sent unchanged.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "id", mergeJobId);
        JsonUtils2.safePut(json, "publishUrl", publishUrl);
        JsonUtils2.safePut(json, "width", width);
        JsonUtils2.safePut(json, "height", height);
        JsonUtils2.safePut(json, "fps", fps);
        JsonUtils2.safePut(json, "bitrate", bitrate);
        return json;
    }
}

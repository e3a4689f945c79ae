/*
 * Mutable per-track statistics record with public fields, filled in elsewhere and handed to
 * listeners. toQosJsonObject turns it into compact JSON, and toString gives a short log line.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of one track
 */
public class QNStatisticsReport {
    public String userId;
    public String trackId;
    public QNTrackKind trackKind;
    /**
     * Starts at INVALID, so a report that is never filled in still has a grade whose getValue() is
     * 0.
     */
    public QNNetworkGrade networkGrade = QNNetworkGrade.INVALID;
    public int rtt;
    public int audioPacketLostRate;
    public int videoPacketLostRate;
    public int width;
    public int height;
    public int frameRate;
    public int audioBitrate;
    public int videoBitrate;
    /**
     * Returned by reference from getExtraStats, so callers add entries to it directly; as a
     * HashMap it accepts null keys and values.
     */
    private final Map<String, Object> extraStats = new HashMap<>();

    public QNStatisticsReport() {
    }

    public Map<String, Object> getExtraStats() {
        return extraStats;
    }

    /**
     * The qos items sent to the other users in the room, the same fields RtcRoom.parseQosMessage reads
     */
    public JSONObject toQosJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "track", trackId);
        JsonUtils2.safePut(json, "rtt", rtt);
        // A null trackKind counts as audio, because equals on the constant returns false for null.
        // Example: a video track with rtt 80 and videoPacketLostRate 5 gives track, rtt 80, kind
        // "video" and lostRate 5; the audio rate is ignored.
        boolean video = QNTrackKind.VIDEO.equals(trackKind);
        JsonUtils2.safePut(json, "kind", video ? "video" : "audio");
        JsonUtils2.safePut(json, "lostRate", video ? videoPacketLostRate : audioPacketLostRate);
        return json;
    }

    @Override
    public String toString() {
        return "[userId: " + userId + ", trackId: " + trackId + ", kind: " + trackKind + ", rtt: " + rtt
                + ", grade: " + networkGrade + "]";
    }
}

package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个轨道的统计信息
 */
public class QNStatisticsReport {
    public String userId;
    public String trackId;
    public QNTrackKind trackKind;
    public QNNetworkGrade networkGrade = QNNetworkGrade.INVALID;
    public int rtt;
    public int audioPacketLostRate;
    public int videoPacketLostRate;
    public int width;
    public int height;
    public int frameRate;
    public int audioBitrate;
    public int videoBitrate;
    private final Map<String, Object> extraStats = new HashMap<>();

    public QNStatisticsReport() {
    }

    public Map<String, Object> getExtraStats() {
        return extraStats;
    }

    /**
     * 发给房间内其他用户的 qos 项，与 RtcRoom.parseQosMessage 读取的字段一致
     */
    public JSONObject toQosJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "track", trackId);
        JsonUtils2.safePut(json, "rtt", rtt);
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

package com.qiniu.droid.rtc.qos;

import org.json.JSONObject;

/**
 * 能写入 QoS 上报的轨道
 */
public interface QosTrack {
    JSONObject toJson();
}

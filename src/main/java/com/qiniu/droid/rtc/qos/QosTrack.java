/*
 * Lets a track supply its own JSON form for QoS reports, as LocalTrackInfo does.
 */
package com.qiniu.droid.rtc.qos;

import org.json.JSONObject;

/**
 * A track that can be written into a QoS report
 */
public interface QosTrack {
    JSONObject toJson();
}

/*
 * Immutable forward job that serialises itself to JSON with id, publishUrl and a tracks array
 * holding one trackid object per track that is present.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single forward job: pushes one audio and/or video track to publishUrl
 */
public class QNForwardJob {
    private final String forwardJobId;
    private final String publishUrl;
    private final QNTrackInfo audioTrack;
    private final QNTrackInfo videoTrack;

    public QNForwardJob(String forwardJobId, String publishUrl, QNTrackInfo audioTrack, QNTrackInfo videoTrack) {
        this.forwardJobId = forwardJobId;
        this.publishUrl = publishUrl;
        this.audioTrack = audioTrack;
        this.videoTrack = videoTrack;
    }

    public QNTrackInfo getAudioTrack() {
        return audioTrack;
    }

    public QNTrackInfo getVideoTrack() {
        return videoTrack;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "id", forwardJobId);
        JsonUtils2.safePut(json, "publishUrl", publishUrl);
        JSONArray tracks = new JSONArray();
        // Audio is placed before video in the array. A null track is skipped, so a job with both
        // tracks null sends an empty tracks array.
        for (QNTrackInfo track : new QNTrackInfo[]{audioTrack, videoTrack}) {
            if (track != null) {
                JSONObject item = new JSONObject();
                // Only the track id is sent; no other QNTrackInfo fields go into the item.
                JsonUtils2.safePut(item, "trackid", track.getTrackId());
                tracks.put(item);
            }
        }
        JsonUtils2.safePut(json, "tracks", tracks);
        return json;
    }
}

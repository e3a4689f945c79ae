/*
 * Holds one track's identity and state (ids, tag, kind, master and mute flags, subscribable
 * layers) with a lazily created video renderer and remote audio sink. Room code fills it through
 * the setters. Callers then attach views, audio and volume callbacks, pick a layer with
 * setProfile, and build statistics reports from WebRTC stats. release detaches views and callbacks
 * but keeps the renderer and sink. Identity in collections rests on mTrackId through equals and
 * hashCode.
 */
package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.renderer.audio.RemoteAudioSink;
import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;
import com.qiniu.droid.rtc.util.HashUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.VideoSink;

/**
 * Renderable track: video frames go to the render window, audio to the remote audio callback
 */
public class RenderableTrackInfo extends QNTrackInfo {
    protected String mTrackId;
    protected String mUserId;
    private String tag;
    private boolean master;
    private QNTrackKind trackKind;
    private boolean muted;
    /**
     * Starts as an empty list so setProfile and getSubConfigures work before setSubConfigs.
     * setSubConfigs replaces the reference, and getSubConfigures returns this live list, not a
     * copy.
     */
    private List<SubscribeConfig> subConfigs = new ArrayList<>();
    private LocalVideoRenderer videoRenderer;
    private RemoteAudioSink audioSink;
    private QNAudioVolumeCallback volumeCallback;

    @Override
    public String getTrackId() {
        return mTrackId;
    }

    public void setTrackId(String trackId) {
        this.mTrackId = trackId;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    @Override
    public QNTrackKind getTrackKind() {
        return trackKind;
    }

    public void setTrackKind(QNTrackKind trackKind) {
        this.trackKind = trackKind;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public List<SubscribeConfig> getSubConfigures() {
        return subConfigs;
    }

    public void setSubConfigs(List<SubscribeConfig> configs) {
        this.subConfigs = configs;
    }

    /**
     * Chooses the layer to subscribe to
     */
    public void setProfile(QNTrackProfile profile) {
        // Marks as chosen, and held through setChooseToSub, only the configs whose profile is the
        // same constant, and clears all others. If none matches, no layer stays chosen.
        for (SubscribeConfig config : subConfigs) {
            config.setChooseToSub(config.getProfile() == profile);
        }
    }

    /**
     * Creates the renderer once, on first use. It is synchronized so threads racing at first use
     * get the same instance, and setRenderWindow goes through here so it never sees null.
     */
    public synchronized LocalVideoRenderer getVideoRenderer() {
        if (videoRenderer == null) {
            videoRenderer = new LocalVideoRenderer();
        }
        return videoRenderer;
    }

    /**
     * Passing null removes the existing render window
     */
    public void setRenderWindow(VideoSink view) {
        // Null clears every view attached so far. A non-null view goes to addView without clearing
        // the earlier views first.
        if (view == null) {
            getVideoRenderer().clearViews();
        } else {
            getVideoRenderer().addView(view);
        }
    }

    public synchronized RemoteAudioSink getAudioSink() {
        if (audioSink == null) {
            // The sink captures mTrackId as it is at the first call, so a later setTrackId does
            // not reach an existing sink.
            audioSink = new RemoteAudioSink(mTrackId, null);
        }
        return audioSink;
    }

    public void setRemoteAudioCallback(QNRemoteAudioCallback callback) {
        getAudioSink().setCallback(callback);
    }

    public void setVolumeCallback(QNAudioVolumeCallback callback) {
        this.volumeCallback = callback;
    }

    public QNAudioVolumeCallback getVolumeCallback() {
        return volumeCallback;
    }

    /**
     * Builds the report from the track stats and rtp stats; counters such as bitrate go into extra stats
     */
    public QNStatisticsReport buildStatisticsReport(RTCStats trackStats, RTCStats rtpStats) {
        QNStatisticsReport report = new QNStatisticsReport();
        report.userId = mUserId;
        report.trackId = mTrackId;
        report.trackKind = trackKind;
        // Missing or non-numeric members become 0 through intMember. A framesPerSecond of 29.97
        // becomes 29 because intValue truncates.
        Map<String, Object> track = trackStats.getMembers();
        report.width = intMember(track, "frameWidth");
        report.height = intMember(track, "frameHeight");
        report.frameRate = intMember(track, "framesPerSecond");
        // Only the five listed rtp counters are copied, renamed to snake_case keys with their
        // values unchanged, and every other member is dropped. Both stats arguments are
        // dereferenced, so neither may be null.
        for (Map.Entry<String, Object> e : rtpStats.getMembers().entrySet()) {
            switch (e.getKey()) {
                case "bytesSent":
                    report.getExtraStats().put("bytes_sent", e.getValue());
                    break;
                case "bytesReceived":
                    report.getExtraStats().put("bytes_received", e.getValue());
                    break;
                case "nackCount":
                    report.getExtraStats().put("nack_count", e.getValue());
                    break;
                case "firCount":
                    report.getExtraStats().put("fir_count", e.getValue());
                    break;
                case "pliCount":
                    report.getExtraStats().put("pli_count", e.getValue());
                    break;
                default:
                    break;
            }
        }
        return report;
    }

    private static int intMember(Map<String, Object> members, String key) {
        Object value = members.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Detaches views and the audio callback and drops the volume callback. The renderer and sink
     * objects are kept, so later getters return the same instances.
     */
    protected void release() {
        if (videoRenderer != null) {
            videoRenderer.clearViews();
        }
        if (audioSink != null) {
            audioSink.setCallback(null);
        }
        volumeCallback = null;
    }

    public static RenderableTrackInfo findTrack(List<RenderableTrackInfo> tracks, LocalTrackInfo track) {
        for (RenderableTrackInfo info : tracks) {
            // Matches by trackId only, skipping entries without one. Returns the first match or
            // null; track itself must be non-null.
            if (info.getTrackId() != null && info.getTrackId().equals(track.getTrackId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the member's toString form, or null when the key is absent or maps to null.
     */
    public static String getStringMember(Map<String, Object> members, String key) {
        Object value = members.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Tracks with a trackId are equal by trackId; an unpublished one (no trackId) equals only itself
     */
    @Override
    public boolean equals(Object obj) {
        // With no trackId, only identity counts. With one, any RenderableTrackInfo, subclasses
        // included, that carries an equal trackId is equal. This matches hashCode, which also
        // depends only on mTrackId.
        if (mTrackId == null) {
            return this == obj;
        }
        return obj instanceof RenderableTrackInfo && mTrackId.equals(((RenderableTrackInfo) obj).mTrackId);
    }

    @Override
    public int hashCode() {
        // Every track without an id hashes to 23 * 31 = 713.
        return HashUtils.hashOf(23, mTrackId);
    }

    @Override
    public String toString() {
        return "[ userId : " + mUserId + ", trackId: " + mTrackId + ", kind: " + trackKind + "]";
    }
}

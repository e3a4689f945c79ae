/*
 * Value object of engine options: enums for camera, transport and bandwidth estimation, plus video
 * formats, bitrates and feature switches. Each option has a getter, and a few have chainable
 * setters that return this. Every default comes from a field initialiser, so new QNRTCSetting() is
 * already a complete configuration. toJsonObjectForSetting flattens a subset of these options into
 * a JSONObject through JsonUtils2.safePut.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.util.JsonUtils2;

import org.json.JSONObject;

/**
 * Engine settings, passed in when the engine is created
 */
public class QNRTCSetting {
    public enum CAMERA_FACING_ID {
        FRONT, BACK
    }

    public enum TransportPolicy {
        FORCE_UDP, FORCE_TCP, PREFER_UDP
    }

    /**
     * Bandwidth estimation mode; with NONE the SDP is limited to the bitrate the server sends
     */
    public enum BWEPolicy {
        TCC, GCC, NONE
    }

    /**
     * Preview and encode formats are separate objects with equal values; QNVideoFormat fields are
     * public and mutable, so editing one through its getter leaves the other unchanged.
     */
    private QNVideoFormat videoPreviewFormat = new QNVideoFormat(640, 480, 20);
    private QNVideoFormat videoEncodeFormat = new QNVideoFormat(640, 480, 20);
    private CAMERA_FACING_ID cameraID = CAMERA_FACING_ID.FRONT;
    private TransportPolicy transportPolicy = TransportPolicy.FORCE_UDP;
    private BWEPolicy bwePolicy = BWEPolicy.TCC;
    /**
     * Bitrates are 0 unless assigned; no default value is filled in here.
     */
    private int videoBitrate;
    private int audioBitrate;
    private int maxBitrate;
    private boolean hwCodecEnabled = true;
    private boolean aec3Enabled;
    private boolean defaultAudioRouteToSpeakerphone = true;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;
    /**
     * External input, resolution keeping and screen capture all start false, while audio and video
     * start enabled.
     */
    private boolean externalAudioInputEnabled;
    private boolean externalVideoInputEnabled;
    private boolean maintainResolution;
    private boolean screenCaptureEnabled;

    public QNVideoFormat getVideoPreviewFormat() {
        return videoPreviewFormat;
    }

    public QNVideoFormat getVideoEncodeFormat() {
        return videoEncodeFormat;
    }

    public CAMERA_FACING_ID getCameraID() {
        return cameraID;
    }

    public TransportPolicy getTransportPolicy() {
        return transportPolicy;
    }

    public BWEPolicy getBWEPolicy() {
        return bwePolicy;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public boolean isHWCodecEnabled() {
        return hwCodecEnabled;
    }

    public boolean isAEC3Enabled() {
        return aec3Enabled;
    }

    /**
     * Returns this so calls chain, e.g. new
     * QNRTCSetting().setAEC3Enabled(true).setDefaultAudioRouteToSpeakerphone(false).
     */
    public QNRTCSetting setAEC3Enabled(boolean enabled) {
        this.aec3Enabled = enabled;
        return this;
    }

    public boolean isDefaultAudioRouteToSpeakerphone() {
        return defaultAudioRouteToSpeakerphone;
    }

    public QNRTCSetting setDefaultAudioRouteToSpeakerphone(boolean enabled) {
        this.defaultAudioRouteToSpeakerphone = enabled;
        return this;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isExternalAudioInputEnabled() {
        return externalAudioInputEnabled;
    }

    public boolean isExternalVideoInputEnabled() {
        return externalVideoInputEnabled;
    }

    public boolean isMaintainResolution() {
        return maintainResolution;
    }

    public boolean isScreenCaptureEnabled() {
        return screenCaptureEnabled;
    }

    /**
     * Settings reported to QoS
     */
    public JSONObject toJsonObjectForSetting() {
        // With the defaults, the result holds preview_format and encode_format "640x480@20",
        // camera_id "FRONT", transport_policy "FORCE_UDP", bwe_policy "TCC", both bitrates 0,
        // hw_codec true, aec3 false and speakerphone true.
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "preview_format", videoPreviewFormat.toString());
        JsonUtils2.safePut(json, "encode_format", videoEncodeFormat.toString());
        // Enum names rather than ordinals are written, so reordering the constants leaves the JSON
        // unchanged.
        JsonUtils2.safePut(json, "camera_id", cameraID.name());
        JsonUtils2.safePut(json, "transport_policy", transportPolicy.name());
        JsonUtils2.safePut(json, "bwe_policy", bwePolicy.name());
        JsonUtils2.safePut(json, "video_bitrate", videoBitrate);
        JsonUtils2.safePut(json, "audio_bitrate", audioBitrate);
        JsonUtils2.safePut(json, "hw_codec", hwCodecEnabled);
        JsonUtils2.safePut(json, "aec3", aec3Enabled);
        JsonUtils2.safePut(json, "speakerphone", defaultAudioRouteToSpeakerphone);
        return json;
    }
}

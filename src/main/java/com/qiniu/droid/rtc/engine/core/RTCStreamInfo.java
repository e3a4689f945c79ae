/*
 * Mutable record, with no logic, of one stream's owner, its two connection id fields, its
 * subscription state and its audio/video presence, enabled and muted flags. connId and
 * connectionId are separate fields that are set independently.
 */
package com.qiniu.droid.rtc.engine.core;

/**
 * Old API: one stream in the room
 */
public class RTCStreamInfo {
    public String streamId;
    public String userId;
    public String connId;
    public String connectionId;
    public boolean subscribed;
    public boolean audioEnabled;
    public boolean videoEnabled;
    public boolean audioMuted;
    public boolean videoMuted;
    public boolean hasAudio;
    public boolean hasVideo;
}

package com.qiniu.droid.rtc.engine.core;

/**
 * 旧版：房间里的一路流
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

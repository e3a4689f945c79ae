package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

/**
 * 媒体源：由它创建本地轨道
 */
public abstract class TrackSource {

    /**
     * ENGINE：引擎销毁；TRACK：由它创建的一条轨道被销毁
     */
    public enum ReleaseReason {
        ENGINE, TRACK
    }

    protected final String tag;
    protected final Context context;
    protected final PeerConnectionFactory factory;

    TrackSource(String tag, Context context, PeerConnectionFactory factory) {
        this.tag = tag;
        this.context = context;
        this.factory = factory;
    }

    public abstract QNSourceType getSourceType();

    public abstract MediaStreamTrack createMediaTrack(String trackId);

    public abstract void dispose3(ReleaseReason reason);

    public MediaStreamTrack createTrack(String trackId) {
        return createMediaTrack(trackId);
    }

    public void release(ReleaseReason reason) {
        dispose3(reason);
    }
}

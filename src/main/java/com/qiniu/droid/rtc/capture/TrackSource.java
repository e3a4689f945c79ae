/*
 * Base class of media sources: subclasses implement createMediaTrack and dispose3, while callers
 * use the public createTrack and release, which only delegate to them. The tag, context and
 * factory are fixed at construction.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;

/**
 * Media source: local tracks are created from it
 */
public abstract class TrackSource {

    /**
     * ENGINE: the engine is destroyed; TRACK: a track created from it is destroyed
     */
    public enum ReleaseReason {
        ENGINE, TRACK
    }

    protected final String tag;
    protected final Context context;
    protected final PeerConnectionFactory factory;

    /**
     * Package-private, so only classes in the capture package can extend this class.
     */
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

    /**
     * Passes the reason through so a subclass can keep shared resources on TRACK and free them on
     * ENGINE, as AudioCaptureSource does.
     */
    public void release(ReleaseReason reason) {
        dispose3(reason);
    }
}

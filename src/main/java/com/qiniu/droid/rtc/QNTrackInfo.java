/*
 * Read-only view of a track, implemented elsewhere; isAudio and isVideo are derived from
 * getTrackKind, and both return false when it returns null.
 */
package com.qiniu.droid.rtc;

/**
 * Information of an audio or video track
 */
public abstract class QNTrackInfo {
    public abstract String getTrackId();

    public abstract String getUserId();

    public abstract String getTag();

    public abstract QNTrackKind getTrackKind();

    public abstract boolean isMaster();

    public abstract boolean isMuted();

    public boolean isAudio() {
        return QNTrackKind.AUDIO.equals(getTrackKind());
    }

    public boolean isVideo() {
        return QNTrackKind.VIDEO.equals(getTrackKind());
    }
}

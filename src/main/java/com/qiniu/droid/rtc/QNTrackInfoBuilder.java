/*
 * Abstract fluent builder: every setter returns a builder so options can be chained, and create()
 * produces the QNTrackInfo.
 */
package com.qiniu.droid.rtc;

/**
 * Creates local tracks, see QNRTCEngine.createTrackInfoBuilder()
 */
public abstract class QNTrackInfoBuilder {
    /**
     * Chooses among QNSourceType's AUDIO, VIDEO_CAMERA, VIDEO_SCREEN and VIDEO_EXTERNAL.
     */
    public abstract QNTrackInfoBuilder setSourceType(QNSourceType sourceType);

    public abstract QNTrackInfoBuilder setMaster(boolean master);

    public abstract QNTrackInfoBuilder setBitrate(int bitrate);

    public abstract QNTrackInfoBuilder setTag(String tag);

    public abstract QNTrackInfoBuilder setVideoPreviewFormat(QNVideoFormat format);

    public abstract QNTrackInfoBuilder setVideoEncodeFormat(QNVideoFormat format);

    public abstract QNTrackInfoBuilder setRenderWindow(QNSurfaceView renderWindow);

    public abstract QNTrackInfoBuilder enableMultiStream(boolean multiStream);

    public abstract QNTrackInfo create();
}

/*
 * Builds a local track from options set through chained setters, then turns them into a track in
 * create(). create() looks up the capture source for the chosen source type in MediaSourceManager
 * and pushes preview and capture formats onto sources that implement HwCodecAware, falling back to
 * QNRTCSetting values. It then asks RtcRoom to add the track, and applies the tag, master flag,
 * multi-stream flag and bitrate to the result. A render window, if set, is bound through
 * QNRTCEngineImpl. No field is ever reset, so calling create() again reuses every option set
 * before.
 */
package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.capture.HwCodecAware;
import com.qiniu.droid.rtc.capture.TrackSource;
import com.qiniu.droid.rtc.engine.MediaSourceManager;
import com.qiniu.droid.rtc.engine.QNRTCEngineImpl;

import org.webrtc.Logging;

public class LocalTrackInfoBuilder extends QNTrackInfoBuilder {

    private static final String TAG = "RTCTrackInfoBuilder";

    /**
     * The four collaborators come only from the constructor; this engine is used solely to bind
     * the render window once a track exists.
     */
    private QNRTCEngineImpl trackManager;
    private MediaSourceManager sourceProvider;
    private RtcRoom trackFactory;
    private QNRTCSetting setting;

    private QNSourceType sourceType;
    private boolean master;
    /**
     * A value of zero or below means no explicit bitrate, and create() then falls back to the
     * setting for camera and audio tracks.
     */
    private int bitrate;
    private String tag;
    private QNVideoFormat previewFormat;
    private QNVideoFormat encodeFormat;
    private QNSurfaceView renderWindow;
    private boolean multiStream;

    public LocalTrackInfoBuilder(
            QNRTCEngineImpl trackManager,
            QNRTCSetting setting,
            MediaSourceManager sourceProvider,
            RtcRoom trackFactory) {

        this.trackManager = trackManager;
        this.setting = setting;
        this.sourceProvider = sourceProvider;
        this.trackFactory = trackFactory;
    }

    @Override
    public QNTrackInfoBuilder setSourceType(QNSourceType sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setMaster(boolean master) {
        this.master = master;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setVideoPreviewFormat(QNVideoFormat format) {
        this.previewFormat = format;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setVideoEncodeFormat(QNVideoFormat format) {
        this.encodeFormat = format;
        return this;
    }

    @Override
    public QNTrackInfoBuilder setRenderWindow(QNSurfaceView renderWindow) {
        this.renderWindow = renderWindow;
        return this;
    }

    @Override
    public QNTrackInfoBuilder enableMultiStream(boolean multiStream) {
        this.multiStream = multiStream;
        return this;
    }

    @Override
    public QNTrackInfo create() {
        // Failures are reported by returning null after a warning rather than by throwing, so
        // callers must check the result.
        if (sourceType == null) {
            Logging.w(TAG, "invalidate source type");
            return null;
        }

        TrackSource source = sourceProvider.getSource(sourceType);
        if (source == null) {
            Logging.w(TAG, ("can't find track source for " + sourceType.name()));
            return null;
        }

        // update video formats for video sources
        if (source instanceof HwCodecAware) {
            // An explicit preview format always wins; otherwise every HwCodecAware source, not
            // only the camera, gets the setting's preview format.
            if (previewFormat != null) {
                ((HwCodecAware) source).setPreviewFormat(previewFormat);
            } else {
                ((HwCodecAware) source).setPreviewFormat(setting.getVideoPreviewFormat());
            }

            // The capture format falls back to the setting only for VIDEO_CAMERA; any other
            // HwCodecAware source without an explicit encode format keeps whatever capture format
            // it already had.
            if (encodeFormat != null) {
                ((HwCodecAware) source).setCaptureFormat(encodeFormat);
            } else if (QNSourceType.VIDEO_CAMERA.equals(sourceType)) {
                ((HwCodecAware) source).setCaptureFormat(setting.getVideoEncodeFormat());
            }
        }

        // If the room returns null, no tag, bitrate or render window is applied and null is passed
        // back.
        LocalTrackInfo trackInfo = trackFactory.addTrack(source);
        if (trackInfo != null) {
            trackInfo.setTag(tag);
            trackInfo.setMaster(master);
            trackInfo.setMultiStreamEnabled(multiStream);

            // Example: bitrate 0, source VIDEO_CAMERA and a setting video bitrate of 800000 give
            // 800000. The same call with AUDIO uses the audio bitrate instead. Any other source
            // type keeps the track's own default.
            if (bitrate > 0) {
                trackInfo.setBitrate(bitrate);
            } else if (QNSourceType.VIDEO_CAMERA.equals(sourceType)) {
                if (setting.getVideoBitrate() > 0) {
                    trackInfo.setBitrate(setting.getVideoBitrate());
                }
            } else if (QNSourceType.AUDIO.equals(sourceType)) {
                if (setting.getAudioBitrate() > 0) {
                    trackInfo.setBitrate(setting.getAudioBitrate());
                }
            }

            if (renderWindow != null) {
                trackManager.setRenderWindow(trackInfo, renderWindow);
            }
        }

        return trackInfo;
    }
}

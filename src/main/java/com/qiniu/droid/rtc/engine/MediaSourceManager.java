/*
 * Creates and owns the capture sources for local tracks. Audio, camera and screen sources are
 * cached by type, so a later request for the same type returns the object built the first time.
 * Every external-video request builds a new source, which is kept in a separate list. The camera
 * ID and hardware-codec flag are read from the settings when a source is created. destroy releases
 * every source created so far, with the engine as the reason, and empties both collections.
 */
package com.qiniu.droid.rtc.engine;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.capture.AudioCaptureSource;
import com.qiniu.droid.rtc.capture.CameraCapturer;
import com.qiniu.droid.rtc.capture.ExternalSource;
import com.qiniu.droid.rtc.capture.HwCodecAware;
import com.qiniu.droid.rtc.capture.ScreenSource;
import com.qiniu.droid.rtc.capture.TrackSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * 音视频源管理器
 */
public class MediaSourceManager {
    private final ErrorCallback errorCallback;
    private Context context;
    private EglBase.Context eglContext;
    private PeerConnectionFactory factory;
    private QNRTCSetting setting;
    /**
     * Holds one shared source per non-external type; entries stay until destroy clears them.
     */
    private HashMap<QNSourceType, TrackSource> sourcesByType = new HashMap<>();
    /**
     * External sources are never reused, so each one is kept here to be released on destroy.
     */
    private List<TrackSource> externalSources = new ArrayList<>();

    MediaSourceManager(Context context, EglBase.Context eglContext, PeerConnectionFactory factory, QNRTCSetting setting,
                       final ErrorCallback errorCallback) {
        this.context = context;
        this.eglContext = eglContext;
        this.factory = factory;
        this.setting = setting;
        this.errorCallback = errorCallback;
    }

    private EglBase.Context getEglContext() {
        return eglContext;
    }

    public TrackSource getSource(QNSourceType sourceType) {
        // Example: two VIDEO_EXTERNAL calls return two distinct ExternalSource objects, while two
        // VIDEO_CAMERA calls return the same CameraCapturer.
        if (sourceType == QNSourceType.VIDEO_EXTERNAL) {
            TrackSource externalSource = createSource(sourceType);
            externalSources.add(externalSource);
            return externalSource;
        }
        if (sourcesByType.containsKey(sourceType)) {
            return sourcesByType.get(sourceType);
        }
        TrackSource source = createSource(sourceType);
        sourcesByType.put(sourceType, source);
        return source;
    }

    private TrackSource createSource(QNSourceType sourceType) {
        // Stays null for a type the switch does not cover; that case is only logged, and null is
        // returned.
        TrackSource source = null;
        switch (sourceType) {
            case AUDIO:
                source = new AudioCaptureSource(context, factory);
                break;
            case VIDEO_CAMERA:
                source = new CameraCapturer(context, factory, errorCallback, getEglContext(), setting.getCameraID());
                break;
            case VIDEO_SCREEN:
                source = new ScreenSource(context, factory, getEglContext());
                break;
            case VIDEO_EXTERNAL:
                source = new ExternalSource(context, factory, getEglContext());
                break;
            default:
                Logging.e("RTCMediaSourceManager", "unknown source type!");
                break;
        }

        // Only sources implementing HwCodecAware receive the hardware-codec flag; the instanceof
        // test is also false for a null source.
        if (source instanceof HwCodecAware) {
            ((HwCodecAware) source).setHWCodecEnabled(setting.isHWCodecEnabled());
        }

        return source;
    }

    public void destroy() {
        Logging.d("RTCMediaSourceManager", "destroy()");
        for (TrackSource source : sourcesByType.values()) {
            source.release(TrackSource.ReleaseReason.ENGINE);
        }
        sourcesByType.clear();

        for (TrackSource externalSource : externalSources) {
            externalSource.release(TrackSource.ReleaseReason.ENGINE);
        }
        externalSources.clear();
    }
}

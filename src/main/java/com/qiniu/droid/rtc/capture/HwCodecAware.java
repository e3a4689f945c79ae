/*
 * Base for the local video sources. It owns a VideoCapturer built by the subclass, the WebRTC
 * VideoSource fed by that capturer, a SurfaceTextureHelper for capture, and a local preview
 * renderer. setPreviewFormat or startCapture2 builds the capturer and source, and createMediaTrack
 * needs the source before it can return a track. startCapture2 then initializes and starts the
 * capturer, stopCapture2 stops it, and dispose3 releases the source and helper. Subclasses call
 * deliverFrame to show frames in the preview.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;
import com.qiniu.droid.rtc.util.RtcConfigHelper;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

public abstract class HwCodecAware extends TrackSource {

    // VideoCapturer
    private VideoCapturer capturer;
    // capture format
    private QNVideoFormat captureFormat;
    /**
     * When set, it overrides the format passed to startCapture2.
     */
    private QNVideoFormat previewFormat;
    // whether capture
    private boolean capturing = false;

    private EglBase.Context eglContext;
    private SurfaceTextureHelper textureHelper;
    private VideoSource source;

    /**
     * Read only when the source is created, so it must be set before the first startCapture2 or
     * setPreviewFormat.
     */
    private boolean useAlignedSource;
    private LocalVideoRenderer renderer;
    private boolean previewEnabled = true;

    HwCodecAware(String tag, Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super(tag, context, factory);
        this.eglContext = eglContext;
        this.renderer = new LocalVideoRenderer();
    }

    public EglBase.Context getEglContext() {
        return eglContext;
    }

    public void addRenderView(QNSurfaceView renderView) {
        renderer.addView(renderView);
    }

    public void setRenderMirror(boolean onoff) {
        renderer.setMirror(onoff);
    }

    public void setAlignedSource(boolean use) {
        this.useAlignedSource = use;
    }

    public void startCapture2(QNVideoFormat format) {
        Logging.d(tag, "startCapture()");
        // A second start while capturing is ignored, so a new format needs stopCapture2 first.
        if (capturing) {
            Logging.d(tag, "capturer has already started.");
            return;
        }
        // A track's preview format (setPreviewFormat) comes before the engine's.
        if (previewFormat != null) {
            format = previewFormat;
        }

        if (capturer == null) {
            capturer = createCapturer();
            if (capturer != null) {
                if (source != null) {
                    Logging.d(tag, "create video source again. it seems impossible, please check!!!!");
                }
                if (useAlignedSource) {
                    // Aligned sources take their resolution alignment from RtcConfigHelper.
                    source = factory.createVideoSource(capturer.isScreencast(), true, RtcConfigHelper.getInstance().getResolutionAlignment());
                } else {
                    source = factory.createVideoSource(capturer.isScreencast());
                }
            }
        }
        // Reached when the subclass cannot produce a capturer, as with a screen source where
        // screen capture is unsupported.
        if (capturer == null) {
            Logging.e(tag, "Failed to create capture");
            return;
        }

        Logging.d(tag, "startCapture " + format.toString());
        if (textureHelper == null) {
            // Created once and kept across stop and start; it runs on a thread named CaptureThread
            // and shares this object's EGL context.
            textureHelper = SurfaceTextureHelper.create("CaptureThread", getEglContext());
        }
        // initialize must be called before startCapture
        capturer.initialize(textureHelper, context, source.getCapturerObserver());
        capturer.startCapture(format.width, format.height, format.frameRate);
        // The flag is set only after startCapture returns, so a start that throws leaves the
        // source marked as not capturing.
        capturing = true;
    }

    public void stopCapture2() {
        Logging.d(tag, "stopCapture()");
        if (!capturing) {
            Logging.d(tag, "video capturer hasn't started.");
            return;
        }

        if (capturer == null) {
            Logging.w(tag, "video capturer null.");
            return;
        }

        try {
            capturer.stopCapture();
            // Only a successful stop clears the flag; if stopCapture throws, the trace is printed
            // and the source still counts as capturing.
            capturing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The video source is built here when missing, so a track can be created before capture
     * starts; startCapture2 then reuses it and captures in this format.
     */
    public void setPreviewFormat(QNVideoFormat fmt) {
        previewFormat = fmt;
        // If the subclass yields no capturer, no source is built and createMediaTrack keeps
        // returning null.
        if (capturer == null) {
            capturer = createCapturer();
            if (capturer != null) {
                source = useAlignedSource
                        ? factory.createVideoSource(capturer.isScreencast(), true, RtcConfigHelper.getInstance().getResolutionAlignment())
                        : factory.createVideoSource(capturer.isScreencast());
            }
        }
    }

    /** The codecs are chosen when the factory is made (PeerConnectionFactoryUtils). */
    public void setHWCodecEnabled(boolean enabled) {
    }

    public void setPreviewEnabled(boolean enabled) {
        // Gates only the local preview in deliverFrame; frames still reach the video source.
        previewEnabled = enabled;
    }

    public void setCaptureFormat(QNVideoFormat fmt) {
        captureFormat = fmt;
        // Applied at once only when a source exists; otherwise it is just stored.
        if (source != null) {
            source.adaptOutputFormat(fmt.width, fmt.height, fmt.frameRate);
        }
    }

    @Override
    public MediaStreamTrack createMediaTrack(String trackId) {
        return source != null ? factory.createVideoTrack(trackId, source) : null;
    }

    @Override
    public void dispose3(ReleaseReason reason) {
        // Capture is stopped before the source and texture helper are freed. The capturer is only
        // dropped here, and subclasses dispose it after calling this.
        stopCapture2();

        if (source != null) {
            source.dispose();
            source = null;
        }
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
        capturer = null;
    }

    public QNVideoFormat getCaptureFormat() {
        return captureFormat;
    }

    void deliverFrame(VideoFrame frame) {
        if (renderer != null && previewEnabled) {
            renderer.onFrame(frame);
        }
    }

    abstract VideoCapturer createCapturer();
}

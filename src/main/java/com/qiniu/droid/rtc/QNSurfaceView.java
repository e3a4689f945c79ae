/*
 * A SurfaceView acting as a WebRTC VideoSink. onFrame ignores frames until init has run, then
 * raises onFirstFrameRendered once and onFrameResolutionChanged whenever width, height or rotation
 * differ from the previous frame. release ends that window again. The scaling type and mirror flag
 * are only stored, for callers to read back.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * SurfaceView rendering a video track; the frames it receives report the first frame and resolution changes
 */
public class QNSurfaceView extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private boolean mirror;
    /**
     * Gates onFrame; release clears it, so frames arriving after release raise no events.
     */
    private boolean initialized;
    /**
     * Size and rotation of the last frame seen, starting at 0; init and release do not reset them,
     * so after a re-init a frame of the same size raises no resolution event.
     */
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean firstFrameRendered;

    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        this.rendererEvents = events;
        this.initialized = true;
        // Clearing the flag makes the first frame after each init raise onFirstFrameRendered
        // again.
        this.firstFrameRendered = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) {
            return;
        }
        // Read once into a local so each null check and the call after it use one reference even
        // if release clears the field meanwhile.
        RendererCommon.RendererEvents events = rendererEvents;
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
        int w = frame.getBuffer().getWidth();
        int h = frame.getBuffer().getHeight();
        // Example: a first frame of 1280x720 at rotation 90 differs from the initial 0x0 at
        // rotation 0 and raises the event; a later 1280x720 frame at rotation 0 raises it again
        // for the rotation alone.
        if (w != frameWidth || h != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = w;
            frameHeight = h;
            frameRotation = frame.getRotation();
            if (events != null) {
                // The fields are updated before the call, so the listener receives the new values.
                events.onFrameResolutionChanged(w, h, frameRotation);
            }
        }
    }
}

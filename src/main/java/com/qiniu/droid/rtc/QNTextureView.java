/*
 * TextureView variant of the render sink that tracks only the first frame: once init has run, the
 * first frame received raises onFirstFrameRendered, and later frames raise nothing. It keeps no
 * frame size, so it never reports resolution changes.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * TextureView rendering a video track; the frames it receives report the first frame
 */
public class QNTextureView extends TextureView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private boolean initialized;
    private boolean firstFrameRendered;

    public QNTextureView(Context context) {
        super(context);
    }

    public QNTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        this.rendererEvents = events;
        this.initialized = true;
        // Reset so that each init reports its own first frame.
        this.firstFrameRendered = false;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        // Frames before init or after release are skipped without setting the flag, so the first
        // frame after the next init still counts.
        if (initialized && !firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
    }
}

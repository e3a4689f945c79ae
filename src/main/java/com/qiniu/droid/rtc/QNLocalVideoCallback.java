/*
 * Called by QNLocalSurfaceView.onFrame with each frame, before the remote callback and before the
 * base view handles the frame.
 */
package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

/**
 * Old API: callback before a local video frame is rendered
 */
public interface QNLocalVideoCallback {
    void onRenderingFrame(VideoFrame frame);
}

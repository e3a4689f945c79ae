/*
 * Called by QNLocalSurfaceView.onFrame with each frame, after the local callback and before the
 * base view's handling.
 */
package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

/**
 * Old API: callback before a remote video frame is rendered
 */
public interface QNRemoteVideoCallback {
    void onRenderingFrame(VideoFrame frame);
}

/*
 * Hooks for the video capture lifecycle: the start, each rendered texture frame, each preview
 * frame as bytes with its size, rotation and format code, and the stop. Timestamps are in
 * nanoseconds.
 */
package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

public interface QNCaptureVideoCallback {
    void onCaptureStarted();

    void onRenderingFrame(VideoFrame.TextureBuffer textureBuffer, long timestampNs);

    void onPreviewFrame(byte[] data, int width, int height, int rotation, int fmt, long timestampNs);

    void onCaptureStopped();
}

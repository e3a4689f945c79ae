/*
 * A VideoCapturer that captures nothing itself: deliverFrame pushes frames in, first to an
 * optional sink and then to the observer received in initialize. The start, stop, format-change
 * and dispose calls do nothing.
 */
package com.qiniu.droid.rtc.external;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ExternalVideoCapturer implements VideoCapturer {

    private CapturerObserver observer;
    private VideoSink sink;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {

    }

    @Override
    public void stopCapture() {

    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    public void setSink(VideoSink sink) {
        this.sink = sink;
    }

    public void deliverFrame(VideoFrame frame) {
        if (sink != null) {
            sink.onFrame(frame);
        }
        // initialize must run before the first delivery, because the observer is used without a
        // null check.
        observer.onFrameCaptured(frame);
    }
}

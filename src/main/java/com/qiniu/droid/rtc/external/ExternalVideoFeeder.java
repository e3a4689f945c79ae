/*
 * Turns raw NV21 byte arrays from the app into video frames and pushes them through its own
 * ExternalVideoCapturer. That capturer hands each frame back to this sink for local preview before
 * passing it on. createCapturer must be called before inputFrame.
 */
package com.qiniu.droid.rtc.external;

import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;

public class ExternalVideoFeeder implements VideoSink {
    private LocalVideoRenderer renderer;

    private ExternalVideoCapturer capturer;

    public ExternalVideoCapturer createCapturer() {
        capturer = new ExternalVideoCapturer();
        capturer.setSink(this);
        return capturer;
    }

    public void setRenderer(LocalVideoRenderer renderer) {
        this.renderer = renderer;
    }

    public void inputFrame(byte[] data, int width, int height, int rotation, long timestamp) {
        if (data == null) {
            Logging.e("ExternalVideoManager", "inputVideoFrame error : frame data can't be null!");
            return;
        }
        // The release callback is null, so nothing is notified when the buffer is released.
        NV21Buffer buffer = new NV21Buffer(data, width, height, null);
        VideoFrame frame = new VideoFrame(buffer, rotation, timestamp);
        capturer.deliverFrame(frame);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // Frames are shown locally only when a renderer has been set.
        if (renderer != null) {
            renderer.onFrame(videoFrame);
        }
    }
}

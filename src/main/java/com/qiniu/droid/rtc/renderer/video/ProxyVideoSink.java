package com.qiniu.droid.rtc.renderer.video;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * 旧版：把帧转给一个可替换的目标窗口；关闭时丢弃帧
 */
public class ProxyVideoSink extends LocalVideoRenderer {
    private volatile VideoSink target;
    private volatile boolean enabled = true;
    private FirstFrameListener firstFrameListener;

    public void setTarget(VideoSink target) {
        this.target = target;
    }

    public VideoSink getTarget() {
        return target;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setFirstFrameListener(FirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoSink sink = target;
        if (!enabled || sink == null) {
            return;
        }
        sink.onFrame(frame);
        FirstFrameListener listener;
        synchronized (this) {
            listener = firstFrameListener;
            firstFrameListener = null;
        }
        if (listener != null) {
            listener.onFirstFrameRendered();
        }
    }
}

/*
 * Overrides frame handling entirely, so the inherited view list and frame listener are bypassed.
 * Frames go only to the single target, and only while the sink is enabled.
 */
package com.qiniu.droid.rtc.renderer.video;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Old API: passes frames on to a replaceable target window; drops frames when closed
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
        // The target is read once, so a concurrent setTarget cannot swap it between the check and
        // delivery. Dropped frames do not use up the first-frame listener.
        VideoSink sink = target;
        if (!enabled || sink == null) {
            return;
        }
        sink.onFrame(frame);
        FirstFrameListener listener;
        // Taking and clearing the listener under the lock makes it fire only once, even when
        // frames arrive on several threads.
        synchronized (this) {
            listener = firstFrameListener;
            firstFrameListener = null;
        }
        if (listener != null) {
            listener.onFirstFrameRendered();
        }
    }
}

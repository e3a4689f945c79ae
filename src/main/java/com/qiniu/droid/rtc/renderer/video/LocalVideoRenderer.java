/*
 * Fans each frame out to every attached sink, and fires a frame listener once, on the first frame
 * received. QNSurfaceView sinks also receive the current mirror setting, both when attached and
 * whenever it changes.
 */
package com.qiniu.droid.rtc.renderer.video;

import com.qiniu.droid.rtc.QNSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Dispatches a track's video frames to its render windows and reports the first frame
 */
public class LocalVideoRenderer implements VideoSink {

    public interface FrameListener {
        void onFirstFrame();
    }

    /**
     * Copy-on-write, so frames can be delivered while views are added or cleared from another
     * thread.
     */
    private final List<VideoSink> views = new CopyOnWriteArrayList<>();
    private FrameListener frameListener;
    private boolean firstFrame = true;
    private boolean mirror;

    public void addView(VideoSink view) {
        // Null and duplicate views are ignored, so one window never receives the same frame twice.
        if (view != null && !views.contains(view)) {
            views.add(view);
            if (view instanceof QNSurfaceView) {
                ((QNSurfaceView) view).setMirror(mirror);
            }
        }
    }

    public void clearViews() {
        views.clear();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        for (VideoSink view : views) {
            if (view instanceof QNSurfaceView) {
                ((QNSurfaceView) view).setMirror(mirror);
            }
        }
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // The flag is never reset, so the listener fires at most once per renderer. A listener set
        // after the first frame is never called.
        if (firstFrame) {
            firstFrame = false;
            if (frameListener != null) {
                frameListener.onFirstFrame();
            }
        }
        for (VideoSink view : views) {
            view.onFrame(frame);
        }
    }
}

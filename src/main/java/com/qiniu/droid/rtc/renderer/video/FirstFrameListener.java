/*
 * One-shot notification that ProxyVideoSink fires after passing on its first delivered frame.
 */
package com.qiniu.droid.rtc.renderer.video;

/**
 * Old API: the first frame has been handed to the render window
 */
public interface FirstFrameListener {
    void onFirstFrameRendered();
}

package com.qiniu.droid.rtc.renderer.video;

/**
 * 旧版：第一帧已交给渲染窗口
 */
public interface FirstFrameListener {
    void onFirstFrameRendered();
}

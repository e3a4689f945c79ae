package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

/**
 * 旧版：本地视频帧渲染前的回调
 */
public interface QNLocalVideoCallback {
    void onRenderingFrame(VideoFrame frame);
}

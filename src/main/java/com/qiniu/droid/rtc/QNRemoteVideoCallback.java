package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

/**
 * 旧版：远端视频帧渲染前的回调
 */
public interface QNRemoteVideoCallback {
    void onRenderingFrame(VideoFrame frame);
}

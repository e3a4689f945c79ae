package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * 音频路由（扬声器、听筒、耳机）变化
 */
public interface AudioRendererListener {
    void onAudioRouteChanged(QNAudioDevice device);
}

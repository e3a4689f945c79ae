package com.qiniu.droid.rtc;

/**
 * 混音管理
 */
public interface QNAudioMixingManager {
    void stopAudioMixing();
}

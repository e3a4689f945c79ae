package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;

/**
 * 混音管理：混入的音频按引擎的音频格式经 AudioDeviceManager 输入
 */
public class AudioMixingManagerImpl implements QNAudioMixingManager {
    private final QNAudioFormat format;
    private final AudioDeviceManager deviceManager;
    private volatile boolean mixing;

    public AudioMixingManagerImpl(QNAudioFormat format, AudioDeviceManager deviceManager) {
        this.format = format;
        this.deviceManager = deviceManager;
    }

    @Override
    public void stopAudioMixing() {
        mixing = false;
    }
}

/*
 * Keeps the engine's audio format and device manager for mixing, plus a mixing flag.
 * stopAudioMixing only clears that flag.
 */
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;

/**
 * Audio mixing manager: mixed-in audio is fed through AudioDeviceManager in the engine's audio format
 */
public class AudioMixingManagerImpl implements QNAudioMixingManager {
    private final QNAudioFormat format;
    private final AudioDeviceManager deviceManager;
    /**
     * Volatile, so a clear made by stopAudioMixing is seen by other threads that read the flag.
     */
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

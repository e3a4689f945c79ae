/*
 * One operation, stopping audio mixing, for implementations to provide.
 */
package com.qiniu.droid.rtc;

/**
 * Audio mixing manager
 */
public interface QNAudioMixingManager {
    void stopAudioMixing();
}

/*
 * Receives a volume value as a double each time it changes.
 */
package com.qiniu.droid.rtc;

public interface QNAudioVolumeCallback {
    void onVolumeChanged(double volume);
}

/*
 * Audio routes with fixed integer codes 0 to 4. value() returns the declared code rather than the
 * ordinal.
 */
package com.qiniu.droid.rtc.model;

/**
 * Audio output device; the value is reported to QoS
 */
public enum QNAudioDevice {
    SPEAKER_PHONE(0), EARPIECE(1), WIRED_HEADSET(2), BLUETOOTH(3), NONE(4);

    private final int value;

    QNAudioDevice(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

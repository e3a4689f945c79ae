package com.qiniu.droid.rtc.model;

/**
 * 音频输出设备；数值上报给 QoS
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

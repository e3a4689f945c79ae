package com.qiniu.droid.rtc;

/**
 * 多流的层级，按从低到高的顺序排列
 */
public enum QNTrackProfile {
    LOW("low"), MEDIUM("medium"), HIGH("high");

    private final String value;

    QNTrackProfile(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

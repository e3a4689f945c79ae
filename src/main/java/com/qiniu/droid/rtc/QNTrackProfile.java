/*
 * Simulcast layers, each paired with a lowercase string returned by getValue, e.g. MEDIUM gives
 * "medium".
 */
package com.qiniu.droid.rtc;

/**
 * Simulcast layers, in order from low to high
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

/*
 * The two track kinds; QNTrackInfo.isAudio, QNTrackInfo.isVideo and QNStatisticsReport compare
 * against these constants.
 */
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    AUDIO, VIDEO
}

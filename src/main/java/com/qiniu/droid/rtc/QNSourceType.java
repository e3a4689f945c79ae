/*
 * Kind of source a local track is built from: audio, camera video, screen video or external video.
 */
package com.qiniu.droid.rtc;

public enum QNSourceType {
    AUDIO, VIDEO_CAMERA, VIDEO_SCREEN, VIDEO_EXTERNAL
}

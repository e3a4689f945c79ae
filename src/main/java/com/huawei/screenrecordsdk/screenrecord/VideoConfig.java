/*
 * Plain mutable holder: mWidth, mHeight, mBitRate and mDpi start at 0 until set, while mFrameRate
 * starts at 10 and mGop at 30.
 */
package com.huawei.screenrecordsdk.screenrecord;

/**
 * Size, density and H.264 settings of a ScreenRecorder; width, height, bit rate and dpi are the
 * caller's to set.
 */
public class VideoConfig {
    public int mWidth;
    public int mHeight;
    public int mBitRate;
    public int mDpi;
    public int mFrameRate = 10;
    public int mGop = 30; // frames
}

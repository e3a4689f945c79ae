/*
 * Plain holder for one pushed video frame: raw bytes, size, rotation and a timestamp in
 * nanoseconds.
 */
package com.qiniu.droid.rtc;

public class QNVideoFrame {
    public byte[] buffer;
    public int width;
    public int height;
    public int rotation;
    public long timestampNs;
}

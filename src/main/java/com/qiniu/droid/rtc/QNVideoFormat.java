/*
 * Mutable width, height and frame rate triple; toString renders it as width x height @ rate, e.g.
 * "640x480@20", the form QNRTCSetting writes into its JSON.
 */
package com.qiniu.droid.rtc;

public class QNVideoFormat {
    public int width;
    public int height;
    public int frameRate;

    public QNVideoFormat(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + frameRate;
    }
}

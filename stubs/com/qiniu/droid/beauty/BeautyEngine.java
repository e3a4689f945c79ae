/* Stand-in for Qiniu's native beauty library (libqndroid_beauty), which can't be had here:
 * keeps the settings; process() leaves the frame as it is. */
package com.qiniu.droid.beauty;

import android.content.Context;

public class BeautyEngine {
    private float whiten, redden, beautyLevel;
    private boolean portrait;
    private int width, height;

    public void initialize(Context context, int glEsVersion, int flags) {
    }

    public void release() {
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void resize(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Returns the texture to use: the input texture, unprocessed. */
    public int process(int textureIn, int width, int height, int textureOut) {
        return textureIn;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public void setRedden(float redden) {
        this.redden = redden;
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }
}

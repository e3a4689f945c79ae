/* Stand-in for GSYVideoPlayer's GSYVideoType (see GSYVideoManager): videos render into a TextureView. */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {

    public static final int TEXTURE = 0;

    public static int getRenderType() {
        // A fixed value here; GSYVideoPlayer returns whatever render type was last set, TEXTURE by
        // default.
        return TEXTURE;
    }
}

/* Stand-in for GSYVideoPlayer's PlayerFactory (see GSYVideoManager): the chosen engine is kept; playback goes to android.media.MediaPlayer. */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    /**
     * The class is ignored in this stub; GSYVideoPlayer keeps it and creates its player engine
     * from it.
     */
    public static void setPlayManager(Class<?> playManager) {
    }
}

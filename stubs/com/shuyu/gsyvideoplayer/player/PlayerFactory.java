/* Stand-in for GSYVideoPlayer's PlayerFactory (see GSYVideoManager): the chosen engine is kept; playback goes to android.media.MediaPlayer. */
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<?> sPlayManager;

    public static void setPlayManager(Class<?> playManager) {
        sPlayManager = playManager;
    }

    public static Class<?> getPlayManager() {
        return sPlayManager;
    }
}

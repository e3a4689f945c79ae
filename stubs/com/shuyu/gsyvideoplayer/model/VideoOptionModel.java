/* Stand-in for GSYVideoPlayer's VideoOptionModel (see GSYVideoManager): one player option. */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    /**
     * The arguments are dropped in this stub, unlike GSYVideoPlayer, which keeps them for the
     * engine.
     */
    public VideoOptionModel(int category, String name, int valueInt) {
    }
}

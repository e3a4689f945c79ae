/* Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (see GSYVideoManager): a player view, normal or full screen. */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class GSYBaseVideoPlayer extends FrameLayout {

    /** Whether this is the full-screen copy of a player. */
    protected boolean mIfCurrentIsFullscreen;
    /** Where the list item of the player was (x, y) and its size, for the way back from full screen. */
    protected int[] mListItemRect;
    protected int[] mListItemSize;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }
}

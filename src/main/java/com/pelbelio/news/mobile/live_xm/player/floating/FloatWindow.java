/*
 * Holds at most one window in a static field; closing clears it and releases every player of the
 * video manager, and quitting does the same as closing.
 */
package com.pelbelio.news.mobile.live_xm.player.floating;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * The small floating video window that keeps a video playing over other screens. The module has
 * nothing that opens one, so there is never one showing; quitting or closing stops what plays in
 * it.
 */
public class FloatWindow {

    private static FloatWindow sWindow;

    /**
     * The window while one shows, else null.
     */
    public static FloatWindow get() {
        return sWindow;
    }

    public static void closeFloatWindow() {
        // With no window set, closing does nothing and releases no videos.
        if (sWindow != null) {
            sWindow = null;
            GSYVideoManager.releaseAllVideos();
        }
    }

    public static void quitFloatWindow() {
        closeFloatWindow();
    }
}

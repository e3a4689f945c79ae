/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): only what the app calls.
 * The manager is the playing engine (GSYVideoBaseManager, playback handed on to
 * android.media.MediaPlayer) and knows the one player that plays now (its tag and list position),
 * which it stops when another starts; a definition switch prepares a second manager and changes
 * to it.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.List;

public class GSYVideoManager extends GSYVideoBaseManager {

    private static GSYVideoManager sInstance = new GSYVideoManager();

    private GSYVideoPlayer mPlayer;
    private String mPlayTag = "";
    private int mPlayPosition = -1;

    public static synchronized GSYVideoManager instance() {
        return sInstance;
    }

    /** A second engine for a switch, reporting to listener. */
    public static GSYVideoManager tmpInstance(GSYMediaPlayerListener listener) {
        GSYVideoManager manager = new GSYVideoManager();
        manager.setListener(listener);
        return manager;
    }

    /** The switch is done: manager plays on for the current player. */
    public static synchronized void changeManager(GSYVideoManager manager) {
        manager.mPlayer = sInstance.mPlayer;
        manager.mPlayTag = sInstance.mPlayTag;
        manager.mPlayPosition = sInstance.mPlayPosition;
        sInstance = manager;
    }

    /** The player that starts now (its tag and position), after the previous one is stopped. */
    public void setPlayer(GSYVideoPlayer player, String tag, int position) {
        if (mPlayer != null && mPlayer != player) mPlayer.release();
        mPlayer = player;
        mPlayTag = tag == null ? "" : tag;
        mPlayPosition = position;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    /** IJK's options; MediaPlayer takes none. */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
    }

    public static void releaseAllVideos() {
        GSYVideoManager m = instance();
        GSYVideoPlayer player = m.mPlayer;
        m.mPlayer = null;
        m.mPlayTag = "";
        m.mPlayPosition = -1;
        if (m.listener() instanceof GSYVideoPlayer && m.listener() != player) ((GSYVideoPlayer) m.listener()).release();
        if (player != null) player.release();
        m.releaseMediaPlayer();
    }

    /** Whether a player shows full screen. */
    public static boolean isFullState(Activity activity) {
        // The activity is never looked at, and only the listening player's own full-screen flag is
        // asked.
        GSYMediaPlayerListener l = instance().listener();
        return l instanceof GSYVideoPlayer && ((GSYVideoPlayer) l).isIfCurrentIsFullscreen();
    }

    /** Leaves full screen if a player shows it; whether it did. */
    public static boolean backFromWindowFull(Context context) {
        // The context is not used here, and only the listening player is asked.
        GSYMediaPlayerListener l = instance().listener();
        if (l instanceof GSYVideoPlayer && ((GSYVideoPlayer) l).isIfCurrentIsFullscreen()) {
            ((GSYVideoPlayer) l).onBackFullscreen();
            return true;
        }
        return false;
    }

    public static void onPause() {
        if (instance().listener() != null) instance().listener().onVideoPause();
    }

    public static void onResume() {
        onResume(true);
    }

    public static void onResume(boolean seek) {
        if (instance().listener() != null) instance().listener().onVideoResume(seek);
    }
}

/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served): only what the app calls.
 * The manager knows the one player that plays now (its tag and list position) and stops it.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private GSYVideoPlayer mPlayer;
    private String mPlayTag = "";
    private int mPlayPosition = -1;
    private List<VideoOptionModel> mOptionModelList = new ArrayList<>();

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** The player that starts now (its tag and position), after the previous one is stopped. */
    public void setPlayer(GSYVideoPlayer player, String tag, int position) {
        if (mPlayer != null && mPlayer != player) mPlayer.release();
        mPlayer = player;
        mPlayTag = tag == null ? "" : tag;
        mPlayPosition = position;
    }

    public GSYVideoPlayer getPlayer() {
        return mPlayer;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return mOptionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        mOptionModelList = optionModelList;
    }

    public static void releaseAllVideos() {
        if (INSTANCE.mPlayer != null) INSTANCE.mPlayer.release();
        INSTANCE.mPlayer = null;
        INSTANCE.mPlayTag = "";
        INSTANCE.mPlayPosition = -1;
    }

    public static boolean isFullState(Activity activity) {
        return INSTANCE.mPlayer != null && INSTANCE.mPlayer.isIfCurrentIsFullscreen();
    }

    public static void onPause() {
        if (INSTANCE.mPlayer != null) INSTANCE.mPlayer.onVideoPause();
    }

    public static void onResume(boolean seek) {
        if (INSTANCE.mPlayer != null) INSTANCE.mPlayer.onVideoResume();
    }
}

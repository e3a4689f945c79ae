/* Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (see GSYVideoManager): sets a player up in one go. */
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoOptionBuilder {

    private View mThumbImageView;
    private String mUrl;
    private String mPlayTag = "";
    private int mPlayPosition = -1;
    private int mDismissControlTime = 2500;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        mThumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean touch) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean touch) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean show) {
        return this;
    }

    public GSYVideoOptionBuilder setPlayTag(String playTag) {
        mPlayTag = playTag;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public GSYVideoOptionBuilder setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
        return this;
    }

    public GSYVideoOptionBuilder setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
        return this;
    }

    public void build(GSYVideoPlayer player) {
        if (mThumbImageView != null) player.setThumbImageView(mThumbImageView);
        player.setPlayTag(mPlayTag);
        player.setPlayPosition(mPlayPosition);
        // Touch, cache, animation and dismiss-time settings are not passed to the player here,
        // unlike GSYVideoPlayer's builder.
        player.setUp(mUrl, false, null);
    }
}

/*
 * Wraps the library player with a one-call setup: setUrl builds a cropped cover view and registers
 * the address, and startVideo begins playback.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The full-page player of the short-video pager: a cover until it starts, then the video.
 */
public class FcDyPlayer extends StandardGSYVideoPlayer {

    public FcDyPlayer(Context context) {
        super(context);
    }

    public FcDyPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url, String cover) {
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide ties the cover load to the new view.
        Glide.with(thumb).load(cover).into(thumb);
        setThumbImageView(thumb);
        // The true flag asks the library to cache the stream while playing; the title is left
        // empty.
        setUp(url, true, "");
    }

    public void startVideo() {
        startPlayLogic();
    }
}

/*
 * The FcPlayer is the whole content view. The cover is loaded with Glide into an ImageView given
 * to the player as its thumbnail, then the URL is set up and playback starts at once.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelnelix.ventures.base.TMActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * Plays one video of a live's image-text entries: "PLAY_URL", with "COVER_IMG" until it starts.
 */
public class LivePlayerActivity extends TMActivity {

    private FcPlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = new FcPlayer(this);
        setContentView(mPlayer);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this).load(getIntent().getStringExtra("COVER_IMG")).into(cover);
        mPlayer.setThumbImageView(cover);
        mPlayer.getBackButton().setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        mPlayer.setUp(getIntent().getStringExtra("PLAY_URL"), true, "");
        mPlayer.startPlayLogic();
    }

    @Override
    public void onPause() {
        // Pausing and releasing go through GSYVideoManager, the shared player state, rather than
        // mPlayer.
        GSYVideoManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releasing on destroy frees the player so no video keeps playing after the screen closes.
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}

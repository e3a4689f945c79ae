/*
 * Adds the module's item layout and a title view to the GSY standard player. setParams fills the
 * title from the news item, and startAuto starts playback only when it is not playing already.
 * showBackIcon shows the back button in full screen only. Each UI state change is copied into the
 * shared flag ServerConfig.itemPlayerPlaying: true when the playing UI shows, false on pause, on
 * completion and in the normal state.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player of a video item in a news list: shows the item's title, can start by itself
 * (auto play) and come back from full screen; ServerConfig.itemPlayerPlaying tells whether it plays.
 */
public class NewsItemPlayer extends StandardGSYVideoPlayer {

    private TextView mTitle;

    public NewsItemPlayer(Context context) {
        super(context);
    }

    public NewsItemPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public NewsItemPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tm_qing_news_item_player;
    }

    @Override
    protected void init(Context context) {
        // The title is looked up after super.init, so that the player layout is in place.
        super.init(context);
        mTitle = findViewById(R.id.title);
    }

    public void setParams(Information information) {
        // Relies on init having found the title view in the layout.
        mTitle.setText(information.informationTitle);
    }

    /** Starts playing unless it plays already. */
    public void startAuto() {
        if (getCurrentState() != CURRENT_STATE_PLAYING) {
            startPlayLogic();
        }
    }

    public void onBackFullscreen() {
        // Clears the full-screen layout so the item view shows again.
        clearFullscreenLayout();
    }

    /** The back button shows in full screen only. */
    public void showBackIcon() {
        ImageView backButton = getBackButton();
        if (backButton != null) {
            backButton.setVisibility(mIfCurrentIsFullscreen ? VISIBLE : GONE);
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        // A single static shared by every instance: the last player to change state decides its
        // value.
        ServerConfig.itemPlayerPlaying = true;
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        ServerConfig.itemPlayerPlaying = false;
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        ServerConfig.itemPlayerPlaying = false;
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        ServerConfig.itemPlayerPlaying = false;
    }
}

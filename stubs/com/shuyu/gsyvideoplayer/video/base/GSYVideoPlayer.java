/*
 * Stand-in for GSYVideoPlayer's player view (see com.shuyu.gsyvideoplayer.GSYVideoManager): its
 * layout with the standard ids, the play states, and playback handed on to android.media.MediaPlayer.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public abstract class GSYVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen;
    protected String mUrl;
    protected String mPlayTag = "";
    protected int mPlayPosition = -1;
    protected VideoAllCallBack mVideoAllCallBack;
    protected MediaPlayer mMediaPlayer;

    protected View mStartButton;
    protected View mTopContainer;
    protected View mBottomContainer;
    protected View mLoadingProgressBar;
    protected View mBottomProgressBar;
    protected View mLockScreen;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected ImageView mFullscreenButton;
    protected ImageView mBackButton;
    protected View mThumbImageView;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The player's layout; 0 builds the standard views in code. */
    public abstract int getLayoutId();

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mStartButton = find("start", new ImageView(context));
        mTopContainer = find("layout_top", new FrameLayout(context));
        mBottomContainer = find("layout_bottom", new FrameLayout(context));
        mLoadingProgressBar = find("loading", new View(context));
        mBottomProgressBar = find("bottom_progressbar", new View(context));
        mLockScreen = find("lock_screen", new ImageView(context));
        mThumbImageViewLayout = find("thumb", new FrameLayout(context));
        mTextureViewContainer = find("surface_container", new FrameLayout(context));
        mFullscreenButton = find("fullscreen", new ImageView(context));
        mBackButton = find("back", new ImageView(context));
        mStartButton.setOnClickListener(v -> clickStartIcon());
    }

    /** The view of the layout with this id name, or the given one added when the layout has none. */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(String name, T fallback) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View v = id == 0 ? null : findViewById(id);
        if (v == null) {
            addView(fallback);
            return fallback;
        }
        return (T) v;
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    public void setThumbImageView(View view) {
        mThumbImageView = view;
        mThumbImageViewLayout.removeAllViews();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The start button: plays, pauses or resumes. */
    public void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        }
    }

    /** Prepares the url in a MediaPlayer and plays it when it is ready. */
    public void startPlayLogic() {
        GSYVideoManager.instance().setPlayer(this, mPlayTag, mPlayPosition);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl);
            });
            mMediaPlayer.setOnCompletionListener(mp -> {
                setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
                if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl);
            });
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                playError();
                return true;
            });
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            playError();
        }
    }

    private void playError() {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl);
    }

    public void onVideoPause() {
        if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mMediaPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PAUSE) {
            mMediaPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops and frees the MediaPlayer; back to the normal state. */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Full screen: the player takes the whole window. */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        mIfCurrentIsFullscreen = true;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl);
        return this;
    }

    /** Leaves full screen. */
    protected void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        resolveNormalVideoShow(null, null, this);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl);
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        setStateAndUi(mCurrentState);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        changeUiForState(state);
    }

    protected void changeUiForState(int state) {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }
}

/*
 * Stand-in for GSYVideoPlayer's player view (see com.shuyu.gsyvideoplayer.GSYVideoManager): its
 * layout with the standard ids, the play states, full screen as a copy of the player over the
 * activity, and playback through the manager (android.media.MediaPlayer).
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements GSYMediaPlayerListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected Context mContext;
    protected String mUrl;
    protected String mOriginUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected boolean mLooping;
    protected float mSpeed = 1;
    protected boolean mHadPlay;
    protected long mCurrentPosition;
    protected long mSaveChangeViewTIme;
    protected Surface mSurface;
    protected AudioManager mAudioManager;
    /**
     * Every audio focus change is ignored in this stub, unlike GSYVideoPlayer, whose listener
     * pauses or releases playback when focus is lost.
     */
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
    };
    /** How long after a change between normal and full screen setUp leaves the playing player alone. */
    protected static final long CHANGE_DELAY_TIME = 2000;
    protected String mPlayTag = "";
    protected int mPlayPosition = -1;
    protected VideoAllCallBack mVideoAllCallBack;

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

    private int mEnlargeImageRes;
    private int mShrinkImageRes;
    private View.OnClickListener mBackFromFullScreenListener;
    /** The full-screen copy while it shows (on the normal player), the normal player (on the copy). */
    private GSYVideoPlayer mFullPlayer;
    private GSYVideoPlayer mSmallPlayer;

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
        mContext = context;
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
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
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) onBackFullscreen();
            else startWindowFullscreen(getContext(), false, true);
        });
        mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen && mBackFromFullScreenListener != null) mBackFromFullScreenListener.onClick(v);
            else if (mIfCurrentIsFullscreen) onBackFullscreen();
        });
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

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        // just back from (or into) full screen: the player plays on
        if (isCurrentMediaListener() && System.currentTimeMillis() - mSaveChangeViewTIme < CHANGE_DELAY_TIME) return false;
        mUrl = url;
        mOriginUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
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

    public boolean isInPlayingState() {
        return mCurrentState >= CURRENT_STATE_PREPAREING && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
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

    /**
     * The flag is dropped in this stub, so touch gestures never change anything; in GSYVideoPlayer
     * it decides whether swipes on the normal player seek or change volume and brightness.
     */
    public void setIsTouchWiget(boolean touch) {
    }

    /**
     * The same goes for the full-screen player: this stub ignores the flag that GSYVideoPlayer
     * uses to turn its touch gestures on or off.
     */
    public void setIsTouchWigetFull(boolean touch) {
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setEnlargeImageRes(int res) {
        mEnlargeImageRes = res;
        if (!mIfCurrentIsFullscreen) mFullscreenButton.setImageResource(res);
    }

    public void setShrinkImageRes(int res) {
        mShrinkImageRes = res;
        if (mIfCurrentIsFullscreen) mFullscreenButton.setImageResource(res);
    }

    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        mBackFromFullScreenListener = listener;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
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

    /** Asks before playing over a mobile network; here it plays at once. */
    protected void showWifiDialog() {
        startPlayLogic();
    }

    /** Prepares the url in the manager and plays it when it is ready. */
    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        manager.setPlayer(this, mPlayTag, mPlayPosition);
        manager.initContext(getContext().getApplicationContext());
        manager.setListener(this);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        addTextureView();
        manager.prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, null);
    }

    /** The view the video shows in; its surface goes to the engine once the display has it. */
    protected void addTextureView() {
        mTextureViewContainer.removeAllViews();
        TextureView texture = new TextureView(getContext());
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                onSurfaceAvailable(new Surface(st));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                return onSurfaceDestroyed(mSurface);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
                onSurfaceUpdated(mSurface);
            }
        });
        mTextureViewContainer.addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        getGSYVideoManager().start();
        if (mCurrentPosition > 0) getGSYVideoManager().seekTo(mCurrentPosition);
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
    }

    @Override
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }

    @Override
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    @Override
    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    /**
     * Empty in this stub, so no buffered progress is shown, while GSYVideoPlayer moves its
     * progress bar's buffered part to the given percent.
     */
    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onSeekComplete() {
    }

    /**
     * Empty in this stub, so the player never enters CURRENT_STATE_PLAYING_BUFFERING_START;
     * GSYVideoPlayer switches into and out of that state on the engine's buffering start and end
     * info codes.
     */
    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && isCurrentMediaListener()) {
            mCurrentPosition = getGSYVideoManager().getCurrentPosition();
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        onVideoResume(true);
    }

    @Override
    public void onVideoResume(boolean seek) {
        if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener()) {
            if (seek) getGSYVideoManager().seekTo(mCurrentPosition);
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    public long getCurrentPositionWhenPlaying() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE ? getGSYVideoManager().getCurrentPosition() : 0;
    }

    public void seekTo(long position) {
        getGSYVideoManager().seekTo(position);
    }

    protected void setDisplay(Surface surface) {
        getGSYVideoManager().setDisplay(surface);
    }

    public void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (isCurrentMediaListener()) setDisplay(surface);
    }

    public void onSurfaceUpdated(Surface surface) {
    }

    public boolean onSurfaceDestroyed(Surface surface) {
        return true;
    }

    protected void releaseNetWorkState() {
    }

    protected void cancelProgressTimer() {
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
    }

    /** A picture of what the player shows now. */
    public void taskShotPic(GSYVideoShotListener listener) {
        // The whole view goes onto a software canvas here, controls included, and a TextureView
        // does not draw onto such a canvas; GSYVideoPlayer takes the picture from its render view
        // instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        listener.getBitmap(bitmap);
    }

    /** Stops; the engine too when it plays for this player. */
    public void release() {
        if (isCurrentMediaListener()) {
            getGSYVideoManager().releaseMediaPlayer();
            getGSYVideoManager().setListener(null);
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Full screen: a copy of the player (its full layout) over the activity takes over playback. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Here actionBar and statusBar are ignored, so the bars stay as they are, unlike
        // GSYVideoPlayer, which hides them for full screen as these flags ask.
        Activity activity = CommonUtil.scanForActivity(context);
        if (mIfCurrentIsFullscreen || activity == null) return this;
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (Exception e) {
            throw new IllegalStateException("no full-screen constructor in " + getClass(), e);
        }
        full.mSmallPlayer = this;
        mFullPlayer = full;
        full.mUrl = mUrl;
        full.mOriginUrl = mOriginUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mCachePath = mCachePath;
        full.mLooping = mLooping;
        full.mHadPlay = mHadPlay;
        full.mPlayTag = mPlayTag;
        full.mPlayPosition = mPlayPosition;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mShrinkImageRes = mShrinkImageRes;
        full.mEnlargeImageRes = mEnlargeImageRes;
        if (mShrinkImageRes != 0) full.mFullscreenButton.setImageResource(mShrinkImageRes);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setLastListener(this);
            getGSYVideoManager().setListener(full);
        }
        full.mSaveChangeViewTIme = System.currentTimeMillis();
        full.setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    /** Back from full screen (on either the normal player or its full-screen copy). */
    @Override
    public void onBackFullscreen() {
        if (mFullPlayer != null) {
            mFullPlayer.clearFullscreenLayout();
        } else if (mIfCurrentIsFullscreen) {
            clearFullscreenLayout();
        }
    }

    /** The full-screen copy goes; the normal player takes playback back. */
    protected void clearFullscreenLayout() {
        GSYVideoPlayer small = mSmallPlayer;
        if (!mIfCurrentIsFullscreen || small == null) return;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        small.mFullPlayer = null;
        mSmallPlayer = null;
        if (isCurrentMediaListener()) {
            getGSYVideoManager().setListener(small);
            getGSYVideoManager().setLastListener(null);
        }
        small.mCurrentState = mCurrentState;
        small.mSaveChangeViewTIme = System.currentTimeMillis();
        small.resolveNormalVideoShow(null, null, this);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, small);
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

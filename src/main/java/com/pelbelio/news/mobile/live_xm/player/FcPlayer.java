/*
 * A video player view built on a GSY player base. It adds switching between several source URLs,
 * sensor-driven entry into and exit from fullscreen, pause and watermark ads, playback tracking
 * and pausing of a separate music player. State changes from the base are passed on to a delegate
 * that `init` picks (full or normal), and the delegate shows loading and ads. To switch sources, a
 * temporary manager prepares the new URL, seeks to the current position, and on seek completion
 * becomes the global manager while the old one is released. Fullscreen copies receive this
 * player's settings through `cloneMyParam`, and `resolveNormalVideoShow` copies the source state
 * back.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.player.model.SwitchVideoModel;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.GSYVideoBaseManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.util.UIUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FcPlayer extends StandardGSYVideoPlayer {
    /**
     * Pause-ad path and its external value; `changeUiToPauseShow` shows the ad only when the path
     * is non-empty and playback has started.
     */
    protected String pausePath, pauseExternal;//暂停广告
    /**
     * Watermark path and its external value, pushed to the delegate by `setWaterPath` when
     * non-empty.
     */
    protected String waterPath, waterExternal;//水印广告
    private VideoItem mParam;
    private BasePlayerDelegate mPlayerDelegate;
    /**
     * Sources that can be switched between, indexed by `mSourcePosition`; `cloneMyParam` hands the
     * same list reference to the fullscreen copy.
     */
    private List<SwitchVideoModel> mUrlList = new ArrayList<>();
    private int mType = 0;
    /**
     * Index of the source now playing; `resolveStartChange` saves it into `mPreSourcePosition`
     * before a switch, and `onError` restores it from there.
     */
    private int mSourcePosition = 0;
    private int mPreSourcePosition = 0;
    private TextView mSwitchSize;
    /**
     * Label of the current source; a null label hides the switch button.
     */
    private String mTypeText = null;
    /**
     * Non-null only while a source switch is pending; cleared by `resolveChangedResult` or
     * `releaseTmpManager`.
     */
    private GSYVideoManager mTmpManager;
    /**
     * True from the start of a switch until `resolveChangedResult`; while set, the switch dialog
     * cannot be opened.
     */
    private boolean isChanging;
    /**
     * When false, every orientation callback is ignored; leaving fullscreen sets it back to true.
     */
    private boolean openScreenListener = true;
    /**
     * Pairs the play-start tracking event with the stop event for one playback.
     */
    private String mUUID;
    public OrientationEventListener mOrientationEventListener;
    /**
     * Pairs the fullscreen-in tracking event with the matching fullscreen-out event; null when no
     * entry is open.
     */
    private String mFULLUUID;
    private boolean isList;

    public void setOpenScreenListener(boolean openScreenListener) {
        this.openScreenListener = openScreenListener;
    }

    private void initViews(Context context) {
        setShrinkImageRes(R.mipmap.ic_live_play_screen);

        setEnlargeImageRes(R.drawable.fc_enlarge);

        // Leaving fullscreen by the back button clears the fullscreen layout and turns orientation
        // handling back on.
        setBackFromFullScreenListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            clearFullscreenLayout();
            openScreenListener = true;
        });
    }

    /**
     * Builds the sensor listener at most once and does not enable it; `changeUiToPlayingShow`
     * enables it. The callback keeps the `list` and `onOrientationState` of the first call, while
     * later calls update only `isList`. Does nothing when the server config turns fullscreen off.
     */
    public void setOrientation(Activity mActivity, boolean list, OnOrientationState onOrientationState) {
        if (!ServerConfig.openFullScreenPlayer) return;
        this.isList = list;
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (!openScreenListener) return;
                    // 获取当前请求的屏幕方向
                    int rotation = mActivity.getRequestedOrientation();
                    // -1 is SCREEN_ORIENTATION_UNSPECIFIED: the activity requests no fixed
                    // orientation, so the sensor is not acted on.
                    if (rotation == -1) return;
                    // Angles from 0 to 44 or above 315 count as upright. Example: angle 20 while
                    // landscape is requested leaves fullscreen and requests portrait. The exact
                    // values 45, 135, 225 and 315, and -1 for a flat device, match no band and
                    // reach the final else.
                    if (((orientation >= 0) && (orientation < 45)) || (orientation > 315)) {//设置竖屏
                        // Already portrait and not fullscreen, so there is nothing to change.
                        if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
                                !mIfCurrentIsFullscreen) {
                            return;
                        }
                        rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        onBackFullscreen();
                        onOrientationState.getState(false);
                        // Outside list mode, playback is resumed 500 ms later through
                        // `startByScreen`.
                        if (!list) {
                            startByScreen();
                        }
                    } else if ((orientation > 225) && (orientation < 315)) { //设置横屏
                        if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            return;
                        }
                        rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        startWindowFullscreen(mActivity, false, true);
                        onOrientationState.getState(true);

                    } else if ((orientation > 45) && (orientation < 135)) {// 设置反向横屏
                        if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            return;
                        }
                        rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        startWindowFullscreen(mActivity, false, true);
                        onOrientationState.getState(true);
                    } else if ((orientation > 135) && (orientation < 225)) {
                        if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            return;
                        }
                        rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        onBackFullscreen();
                        onOrientationState.getState(false);

                    } else {
                        return;
                    }
                    // Reached only when a band chose a new target orientation.
                    mActivity.setRequestedOrientation(rotation);
                }
            };
        }
    }

    /**
     * After 500 ms, seeks to the global manager's current position, starts it and forces the
     * playing UI state.
     */
    public void startByScreen() {
        postDelayed(() -> {
            seekTo(getGSYVideoManager().getCurrentPosition());
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }, 500);
    }

    public FcPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FcPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public FcPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initViews(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The fullscreen copy and the normal view get different delegates, and every `changeUiTo*`
        // override below calls into it.
        mPlayerDelegate = mIfCurrentIsFullscreen ? new FullPlayerDelegate(context) : new NormalPlayerDelegate(context);
        mPlayerDelegate.init(context, this);
        mSwitchSize = (TextView) findViewById(R.id.switchSize);
        if (mSwitchSize != null) {
            mSwitchSize.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // The dialog opens only after playback has started and while no switch is pending.
                if (mHadPlay && !isChanging) {
                    showSwitchDialog();
                }
            });

            mSwitchSize.setText(mTypeText);
            if (null == mTypeText) {
                mSwitchSize.setVisibility(GONE);
            }
        }
    }

    public boolean getScreenState() {
        return mIfCurrentIsFullscreen;
    }

    public void enableListMode() {
        if (mPlayerDelegate != null) mPlayerDelegate.enableListMode();
    }

    /**
     * Shows the switch button only for two or more sources and plays the entry at
     * `mSourcePosition`, or `mOriginUrl` when the list is empty. Example: with 3 sources and
     * position 1, the second entry's URL and name are used.
     */
    public boolean setUp(List<SwitchVideoModel> urlList, boolean cacheWithPlay, String title) {
        mUrlList = urlList;
        mSwitchSize.setVisibility(mUrlList == null || mUrlList.size() <= 1 ? View.GONE : View.VISIBLE);
        String url = urlList.isEmpty() ? mOriginUrl : urlList.get(mSourcePosition).getUrl();
        if (!urlList.isEmpty()) {
            setSwitchSizeText(urlList.get(mSourcePosition).getName());
        }
        return setUp(url, cacheWithPlay, title);
    }

    private void setSwitchSizeText(String name) {
        mTypeText = name;
        // The label is shown only when there is more than one source.
        if (mSwitchSize != null && mUrlList.size() > 1) {
            mSwitchSize.setVisibility(VISIBLE);
            mSwitchSize.setText(mTypeText);
        }
    }

    /**
     * Same URL choice as the other list `setUp`, but leaves the switch button alone and passes the
     * cache path on.
     */
    public boolean setUp(List<SwitchVideoModel> urlList, boolean cacheWithPlay, File cachePath, String title) {
        mUrlList = urlList;
        String url = urlList.isEmpty() ? mOriginUrl : urlList.get(mSourcePosition).getUrl();
        return setUp(url, cacheWithPlay, cachePath, title);
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // `gsyVideoPlayer` is the fullscreen copy being closed; its source index, type and label
        // are copied back, and `setUp` reruns so `mUrl` matches any source picked while in
        // fullscreen.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            setParam(mParam);
            FcPlayer sampleVideo = (FcPlayer) gsyVideoPlayer;

            mSourcePosition = sampleVideo.mSourcePosition;
            mType = sampleVideo.mType;
            mTypeText = sampleVideo.mTypeText;
            mSwitchSize.setText(mTypeText);
            if (null == mTypeText) {
                mSwitchSize.setVisibility(GONE);
            }
            setUp(mUrlList, mCache, mCachePath, mTitle);
        }
    }

    @Override
    public void onAutoCompletion() {
        // Releases a pending switch manager, marks the auto-complete state, resets saved positions
        // and removes the render view. Audio focus is given up, and the callback fires only if
        // this view is the manager's current listener.
        if (mTmpManager != null) {
            releaseTmpManager();
        }
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        // Only the non-fullscreen view drops the manager's last listener.
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }

        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onAutoComplete");
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        // Like `onAutoCompletion`, but returns to the normal state, clears both listeners and the
        // stored video size, and fires no callback.
        if (mTmpManager != null) {
            releaseTmpManager();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        mCurrentPosition = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);

        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        releaseNetWorkState();
    }

    private void releaseTmpManager() {
        mTmpManager.releaseMediaPlayer();
        mTmpManager = null;
    }

    @Override
    public void release() {
        // The delegate is released before the base player.
        if (mPlayerDelegate != null) {
            mPlayerDelegate.release();
        }
        super.release();
    }

    @Override
    public int getLayoutId() {
        // Fullscreen copies use their own layout, which is why `init` may not find `switchSize`
        // there.
        if (mIfCurrentIsFullscreen) {
            return R.layout.fc_layout_full_player;
        } else {
            return R.layout.fc_layout_player;
        }
    }

    /**
     * 清除状态
     */
    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        // In states that show no progress, the custom loading indicator is hidden.
        mPlayerDelegate.hideCustomLoading();
    }

    /**
     * 普通状态
     */
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        mPlayerDelegate.hideCustomLoading();
        mPlayerDelegate.changeUiToNormal();
    }

    /**
     * 准备中状态显示
     */
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // While preparing, the delegate shows its loading indicator and its own preparing UI.
        mPlayerDelegate.showCustomLoading();
        mPlayerDelegate.changeUiToPreparingShow();
        // Background music is paused whenever a video starts preparing or playing.
        if (MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        mPlayerDelegate.hideCustomLoading();
        // The orientation listener runs only while playing; `changeUiToPauseShow` disables it.
        if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
            if (isList) {
                // In list mode the listener is registered under the video id, so `mParam` must be
                // set before playback.
                PlayerOrientationManager.getInstance().putOrientation(mParam.getVideo_id(), mOrientationEventListener);
            }
        }
        if (mParam != null) {
            // A new UUID for each play start; `changeUiToCompleteShow` sends the same UUID with
            // the stop event.
            mUUID = TrackUtils.createUUID();
            VideoUtils.playVideo(mParam.getVideo_id(), "视频", mUUID);
        }
        if (MusicPlayer.isInitialize() && MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        mPlayerDelegate.hideCustomLoading();
        if (mParam != null) {
            VideoUtils.stopVideo(mParam.getVideo_id(), "视频", mUUID);
        }
    }


    /**
     * 准备中清除状态显示
     */
    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        mPlayerDelegate.hideCustomLoading();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        mPlayerDelegate.hideCustomLoading();
        if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable();
        }
        // The pause ad is shown only once playback has started and a pause path is set.
        if (mPlayerDelegate != null && !TextUtils.isEmpty(pausePath) && mHadPlay) {
            mPlayerDelegate.showPauseAd(pausePath, pauseExternal);
        }
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        mPlayerDelegate.showCustomLoading();
    }

    /**
     * 播放中清除缓冲
     */
    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        mPlayerDelegate.showCustomLoading();
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        mPlayerDelegate.hideCustomLoading();
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        mPlayerDelegate.hideCustomLoading();
    }

    /**
     * Needs `init` to have created the delegate.
     */
    public void setTimeAndCount(String time, String count) {
        mPlayerDelegate.setTimeAndCount(time, count);
    }

    protected void onStar(CheckBox checkBox) {
        // The star action goes to the listener set through `setOnStartDanmuListener`, if any.
        if (mOnClicksListener != null) {
            mOnClicksListener.onStar(checkBox);
        }
    }

    protected void onShare() {
        VideoUtils.hookShare(mContext, mParam, "视频");
    }

    protected void share() {
        VideoUtils.hookShare(getContext(), mParam, "视频");
    }

    /**
     * 进入全屏播放
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Closes the music service before the base builds the fullscreen copy, then copies this
        // player's settings onto that copy. A new fullscreen UUID is opened when `mParam` is set.
        closeMusicPlayer();
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if (gsyBaseVideoPlayer instanceof FcPlayer) {
            cloneMyParam((FcPlayer) gsyBaseVideoPlayer);
        }
        if (mParam != null) {
            mFULLUUID = TrackUtils.createUUID();
            VideoUtils.videoInFull(mParam.getVideo_id(), "视频", mFULLUUID);
        }
        return gsyBaseVideoPlayer;
    }

    @Override
    public void onBackFullscreen() {
        // Turns orientation handling back on. The exit event is logged only when a matching entry
        // UUID exists, and clearing it keeps a second call from logging again.
        super.onBackFullscreen();
        openScreenListener = true;
        if (mParam != null && mFULLUUID != null) {
            VideoUtils.videoOutFull(mParam.getVideo_id(), "视频", mFULLUUID);
            mFULLUUID = null;
        }
        closeMusicPlayer();
    }

    /**
     * Copies parameters, ads, listener, source index and list geometry onto the fullscreen copy.
     * The button there is visible only with a label and more than one source.
     */
    private void cloneMyParam(FcPlayer fcPlayer) {
        fcPlayer.setParam(mParam);
        fcPlayer.setOnStartDanmuListener(mOnClicksListener);
        fcPlayer.setPauseAd(pausePath, pauseExternal);
        fcPlayer.setWaterPath(waterPath, waterExternal);
        fcPlayer.mSourcePosition = mSourcePosition;
        fcPlayer.mListItemRect = mListItemRect;
        fcPlayer.mListItemSize = mListItemSize;
        fcPlayer.mType = mType;
        fcPlayer.mUrlList = mUrlList;
        fcPlayer.mTypeText = mTypeText;
        if (null != fcPlayer.mSwitchSize) {
            fcPlayer.mSwitchSize.setText(mTypeText);
            fcPlayer.mSwitchSize.setVisibility(null != mTypeText && mUrlList.size() > 1 ? VISIBLE : GONE);
        }
    }

    private OnClicksListener mOnClicksListener;

    public void setOnStartDanmuListener(OnClicksListener onDanmuListener) {
        mOnClicksListener = onDanmuListener;
    }

    /**
     * Kept here and also pushed to the delegate once it exists.
     */
    public void setParam(VideoItem param) {
        mParam = param;
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setParam(param);
        }
    }

    public void setPauseAd(String path, String external) {
        pausePath = path;
        pauseExternal = external;
    }

    public void setWaterPath(String path, String external) {
        waterPath = path;
        waterExternal = external;
        // A non-empty watermark is shown at once through the delegate.
        if (mPlayerDelegate != null && !TextUtils.isEmpty(waterPath)) {
            mPlayerDelegate.showWaterAd(waterPath, waterExternal);
        }
    }

    private void showSwitchDialog() {
        if (!mHadPlay) {
            return;
        }
        SwitchVideoTypeDialog switchVideoTypeDialog = new SwitchVideoTypeDialog(getContext());
        // The dialog reports the chosen index to `resolveStartChange`.
        switchVideoTypeDialog.initList(mUrlList, this::resolveStartChange);
        switchVideoTypeDialog.show();
    }

    private void resolveStartChange(int index) {
        String name = mUrlList.get(index).getName();
        // Picking the current source only shows a toast. Another source is acted on only while
        // playing or paused; in other states the choice is dropped.
        if (mSourcePosition != index) {
            if ((mCurrentState == CURRENT_STATE_PLAYING
                    || mCurrentState == CURRENT_STATE_PAUSE)
            ) {
                mPlayerDelegate.showCustomLoading();
                String url = mUrlList.get(index).getUrl();
                cancelProgressTimer();
                hideAllWidget();
                // Saved so `onError` can restore the previous source.
                mPreSourcePosition = mSourcePosition;
                isChanging = true;
                mTypeText = name;
                mSwitchSize.setText(mTypeText);
                if (null == mTypeText) {
                    mSwitchSize.setVisibility(GONE);
                }
                mSourcePosition = index;
                // The temporary manager reports to `gsyMediaPlayerListener`, whose prepare and
                // seek callbacks drive the swap.
                mTmpManager = GSYVideoManager.tmpInstance(gsyMediaPlayerListener);
                mTmpManager.initContext(getContext().getApplicationContext());

                // `mUrl` must point at the new source before `prepare` reads it.
                resolveChangeUrl(mCache, mCachePath, url);

                // The new source is prepared with the same headers, looping, speed and cache
                // settings as the current one.
                mTmpManager.prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, null);

                changeUiToPlayingBufferingShow();
            }
        } else {
            Toast.makeText(getContext(), "已经是 " + name, Toast.LENGTH_LONG).show();
        }
    }

    private void resolveChangeUrl(boolean cache, File file, String urls) {
        if (mTmpManager != null) {
            mCache = cache;
            mCachePath = file;
            mOriginUrl = urls;
            mUrl = urls;
        }
    }

    private GSYMediaPlayerListener gsyMediaPlayerListener = new GSYMediaPlayerListener() {
        @Override
        public void onPrepared() {
            // Starts the new source, then seeks it to where the current player is, so playback
            // continues from the same point.
            if (mTmpManager != null) {
                mTmpManager.start();
                mTmpManager.seekTo(getCurrentPositionWhenPlaying());
            }
        }

        @Override
        public void onAutoCompletion() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onSeekComplete() {
            // Makes the temporary manager global, moves the listeners over and moves the surface
            // from the old player to the new one. The UI is updated, and the old player is
            // released last so the picture keeps going until the new one is attached.
            if (mTmpManager != null) {
                GSYVideoBaseManager curTmp = GSYVideoManager.instance();
                GSYVideoManager.changeManager(mTmpManager);
                mTmpManager.setLastListener(curTmp.lastListener());
                mTmpManager.setListener(curTmp.listener());
                curTmp.setDisplay(null);
                Debuger.printfError("**** showDisplay onSeekComplete ***** " + mSurface);
                Debuger.printfError("**** showDisplay onSeekComplete isValid***** " + mSurface.isValid());
                mTmpManager.setDisplay(mSurface);
                changeUiToPlayingClear();
                resolveChangedResult();
                curTmp.releaseMediaPlayer();
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Restores the earlier index and releases the temporary manager, then resets the label
            // on the UI thread.
            mSourcePosition = mPreSourcePosition;
            if (mTmpManager != null) {
                mTmpManager.releaseMediaPlayer();
            }
            post(() -> {
                resolveChangedResult();
                Toast.makeText(mContext, "change Fail", Toast.LENGTH_LONG).show();
            });

        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onVideoSizeChanged() {

        }

        @Override
        public void onBackFullscreen() {

        }

        @Override
        public void onVideoResume() {

        }

        @Override
        public void onVideoResume(boolean seek) {

        }

        @Override
        public void onVideoPause() {

        }
    };

    /**
     * Uses `mSourcePosition`, which holds the new index after a swap or the restored index after
     * an error. The temporary manager is dropped but not released, since after a swap it is the
     * global manager.
     */
    private void resolveChangedResult() {
        isChanging = false;
        String name = mUrlList.get(mSourcePosition).getName();
        String url = mUrlList.get(mSourcePosition).getUrl();
        mTypeText = name;
        mSwitchSize.setText(mTypeText);
        if (null == mTypeText) {
            mSwitchSize.setVisibility(GONE);
        }
        // `resolveChangeUrl` writes only while `mTmpManager` is non-null, so it must run before
        // the next line.
        resolveChangeUrl(mCache, mCachePath, url);
        mTmpManager = null;
        mPlayerDelegate.hideCustomLoading();
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        // Detaches the player from the surface and returns true, letting the surface be released.
        setDisplay(null);
        return true;
    }

    /**
     * Static, so shared by every instance in the process: only the first call shows the Wi-Fi
     * dialog, and later calls start playback directly.
     */
    private static boolean sShowWifi = true;

    @Override
    protected void showWifiDialog() {
        if (sShowWifi) {
            super.showWifiDialog();
        } else {
            startPlayLogic();
        }
        sShowWifi = false;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // The thumbnail is hidden once frames reach the surface.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // The thumbnail can be made visible here but never hidden; the surface callbacks hide it
        // instead.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // Render types other than texture hide the thumbnail as soon as the surface is available.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hidePauseAD() {
        mPlayerDelegate.hidePauseAD();
    }

    /**
     * Receives true on entering fullscreen and false on leaving it.
     */
    public interface OnOrientationState {
        void getState(boolean mState);
    }

    public void closeMusicPlayer() {
        // When the music player is set up, stops its service and hides its floating view in the
        // activity hosting this view.
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().closePlayService();
            MusicPlayer.getInstance().hideFloatingView(UIUtils.scanForActivity(getContext()));
        }
    }
}

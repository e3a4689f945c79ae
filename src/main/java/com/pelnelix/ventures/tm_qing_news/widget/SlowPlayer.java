/*
 * A GSY video player subclass for a live module. It swaps the stock loading indicator for a
 * PlayerLoadingView, adds a mute button and reports play counts. Each constructor runs initView
 * after the parent constructor. initView loads the app config and applies the shared static flag
 * ServerConfig.slowPlayerVoice through setVoice, and the voice button toggles that flag from the
 * current system stream state. The changeUiTo* overrides show the loading view while preparing or
 * buffering and hide it in the other states; the playing, pause and complete states also set the
 * shared ServerConfig.itemPlayerPlaying flag. Play counts are posted by addSlowVideoPleyNums when
 * start is clicked from a non-playing state, and when setParams receives any module after the
 * first.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api2;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import moe.codeest.enviews.ENDownloadView;

public class SlowPlayer extends StandardGSYVideoPlayer {
    private Context context;
    private ImageView voice;     // 音量按钮
    private AudioManager audioManager; // 音频控制系统服务
    private PlayerLoadingView loadingView;
    /**
     * App config read in initView; its header is sent with every play-count request.
     */
    private AppConfig.Config config;
    /**
     * Null until setParams runs. Its id builds the play-count URL and its liveCover fills the
     * thumbnail.
     */
    private LiveModuleInfo moduleInfo;
    /**
     * Lets setParams skip counting for the first module it receives.
     */
    private boolean isFirst = true;
    public SlowPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initView(context);
    }

    public SlowPlayer(Context context) {
        super(context);
        initView(context);
    }

    public SlowPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // 初始化视图
    private void initView(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); // 获取系统音频控制服务
        this.context = context;
        if (config == null){
            config = AppConfiger.getInstance().getConfig(context);
        }
        // Applies the stored mute choice to the system music stream as soon as the view is set up.
        setVoice();
    }

    /**
     * 设置音量
     */
    private void setVoice() {
        // Any exception from the audio service or the button is caught here and only printed, so a
        // failure never propagates out of setVoice.
        try {
            // true means sound on: STREAM_MUSIC is unmuted and the high-volume icon is shown.
            // false mutes the stream and shows the plain icon. The flag is static, so the choice
            // carries across player instances.
            if (ServerConfig.slowPlayerVoice) {
                // Flags 0 means no system volume UI is shown while the stream is adjusted.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                voice.setImageResource(R.mipmap.tm_qing_news_slow_voice_high);
                return;
            }
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            voice.setImageResource(R.mipmap.tm_qing_news_slow_voice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.slow_layout_player;
    }


    /**
     * isStreamMute in the click handler requires API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void init(Context context) {
        super.init(context);
        voice = (ImageView) findViewById(R.id.voice);
        loadingView = (PlayerLoadingView) findViewById(R.id.loading_constom);
        voice.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            // Toggle example: the stream is muted, so the flag becomes true and setVoice unmutes
            // the stream and shows the high-volume icon. If the stream is not muted, the flag
            // becomes false and setVoice mutes it.
            ServerConfig.slowPlayerVoice=audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
            setVoice();
        });
    }


    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // Reapplies the mute state and icon after the parent's resolveNormalVideoShow has
        // finished.
        setVoice();
    }


    /**
     * 显示返回按钮
     */
    public void showBackIcon() {
        ImageView backButton = getBackButton();
        if (backButton != null) {
            // The back button is visible only while this player is fullscreen.
            backButton.setVisibility(mIfCurrentIsFullscreen ? VISIBLE : GONE);
        }
    }
    private void showLoading(){
        // Stops and hides the view first, so each show starts the animation from a stopped state.
        hideLoading();
        if (loadingView != null){
            loadingView.setVisibility(VISIBLE);
            loadingView.start();
        }
    }
    private void hideLoading(){
        if (loadingView != null){
            // INVISIBLE rather than GONE keeps the view's layout space.
            loadingView.setVisibility(INVISIBLE);
            loadingView.stop();
        }
    }

    @Override
    public void clickStartIcon() {
        // Counts a play only when start is clicked from a state other than playing, so a tap that
        // pauses playback is not counted.
        if (getCurrentState()!=CURRENT_STATE_PLAYING) {
            addSlowVideoPleyNums();
        }
        super.clickStartIcon();
    }

    @SuppressLint("HardwareIds")
    private void addSlowVideoPleyNums(){
        // Without a module there is no id for the URL, so nothing is sent.
        if (moduleInfo!=null) {
            String app = TmOkClient.SAAS_V2+"/live/api/index/addClick/"+moduleInfo.id;
            // The viewer is identified by user id when it is positive; otherwise the device's
            // ANDROID_ID string is used.
            String deviceId = ServerConfig.getUserId(context)>0?String.valueOf(ServerConfig.getUserId(context)):Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            // The request runs on the io scheduler and its result is logged on the main thread.
            // Errors are only printed, so counting never affects playback.
            Api2.getService().addNums(app, config.header,deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResult>() {
                        @Override
                        public void accept(BaseResult systemNews) throws Exception {
                            Log.d("info", "======统计慢直播===="+systemNews.message);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        // Replaces the parent's preparing state entirely, with no super call. It shows the custom
        // loading view and controls, hides the start button and hides the lock.
        showLoading();
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        //隐藏锁
        setViewShowState(mLockScreen, GONE);

        // Starts the ENDownloadView animation only when its getCurrentState() returns 0.
        if (mLoadingProgressBar instanceof ENDownloadView) {
            if (((ENDownloadView) mLoadingProgressBar).getCurrentState() == 0)
                ((ENDownloadView) mLoadingProgressBar).start();
        }
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        ImageView thumb = (ImageView) getThumbImageView();
        if (thumb != null) {
            // Loads the module's cover into the thumbnail with Glide each time the player returns
            // to the normal state. This expects setParams to have set moduleInfo.
            Glide.with(thumb).load(moduleInfo.liveCover).into(thumb);
            setThumbImageView(thumb);
        }
    }

    public void setParams(LiveModuleInfo moduleInfo) {
        this.moduleInfo = moduleInfo;
        // Example: the first call only stores the module and clears isFirst; each later call also
        // posts a play count for the new module.
        if (!isFirst) {   // 首次设置不统计
            addSlowVideoPleyNums();
        }else{
            isFirst = false;
        }
    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        hideLoading();
    }

    @Override
    protected void changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear();
        hideLoading();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();
        // Buffering counts as loading even when the controls are cleared.
        showLoading();
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();
        hideLoading();
    }


    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        // Shared static flag set true on playing; the pause and complete states set it back to
        // false.
        ServerConfig.itemPlayerPlaying = true;
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        ServerConfig.itemPlayerPlaying = false;
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        showLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        hideLoading();
        setViewShowState(mBottomProgressBar, VISIBLE);
        ServerConfig.itemPlayerPlaying = false;
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        hideLoading();
        // On error the bottom progress bar is hidden, unlike in the other shown states.
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }



}

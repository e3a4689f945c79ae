/*
 * Shows the detail screen for one audio item and drives a shared music player from it. onCreate
 * either seeds the player with a single track built from the passed-in item, or reuses the
 * player's existing list, requests the item's details by id and starts playback at the given
 * index. The activity registers itself for the player's buffering, track change, click, progress
 * and status callbacks. Track changes re-request details, progress callbacks move the seek bar,
 * and status callbacks swap the play icon. Each detail response fills the title, like and
 * favourite state, counts and album art through setView, and onDestroy undoes every registration.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.AudioEventData;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.FootprintUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.CustomSeekBar;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频详情
 */
public class AudioDetailsActivity extends TMActivity implements BaseMusicPlayer.OnBufferingListener,
        BaseMusicPlayer.OnMusicChangeListener,
        BaseMusicPlayer.OnMusicClickListener,
        BaseMusicPlayer.OnProgressListener,
        BaseMusicPlayer.OnStatusChangeListener {
    private ImageView imageAlbum;
    private ImageView imageLast;
    private ImageView imagePlay;
    private ImageView imageNext;
    private TextView tvTitle;
    private CheckBox imageCollection;
    /**
     * Null until it arrives through the intent or a detail response; the like, favourite and
     * comment handlers check for this.
     */
    private VideoItem videoItem;
    private TextView tvPraiseNum;
    private CheckBox imagePraise;
    /**
     * Id sent to the detail request: first the "video_id" extra (default 0), then the parsed music
     * id of each new track.
     */
    private int audioId;
    private CustomSeekBar customSeekBar;
    private ImageView imageShare;
    /**
     * Track length in whole seconds; stays 0 until a duration above 1000 ms is reported.
     */
    private int maxProgress;
    private int progress;
    /**
     * Cached position in seconds, also changed by the seek bar listener and reset to 0 on each
     * track change.
     */
    private int cacheProgress = 0;
    private Disposables disposables = new Disposables();
    /**
     * Position in the player's list that the play button starts; follows the current track.
     */
    private int index;
    /**
     * Last duration in milliseconds applied to the seek bar, so the bar's maximum is reset only
     * when the duration changes.
     */
    private long longMaxPro;
    /**
     * Either a one-item list built here or the player's own list; after setup only its size is
     * read, in setView.
     */
    private List<Music> musicList = new ArrayList<>();
    private ImageView imageComment;
    private TextView commentNum;
    /**
     * Sent as null in the detail request when no saved user has a non-zero member id.
     */
    private Integer userId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_live_xm_audio_details);
        Bitmap resource = BitmapFactory.decodeResource(getResources(), R.mipmap.biz_live_xm_audio_bg);
        CommonUtils.initTitleBarBitMap(this, findViewById(R.id.audio_head_frame), resource);
        // A login re-requests the details with isLogin set, so no second browsing-history entry is
        // added.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        findViewById(R.id.image_back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        tvTitle = findViewById(R.id.tv_title);
        imageAlbum = findViewById(R.id.image_album);
        imageLast = findViewById(R.id.image_last);
        imagePlay = findViewById(R.id.image_play);
        imageNext = findViewById(R.id.image_next);
        customSeekBar = findViewById(R.id.seekbar);
        imageCollection = findViewById(R.id.image_love);
        imagePraise = findViewById(R.id.image_praise);
        tvPraiseNum = findViewById(R.id.tv_praise_num);
        imageComment = findViewById(R.id.image_comment);
        commentNum = findViewById(R.id.comment_num);
        imageShare = findViewById(R.id.image_share);
        // Lets upDateComment receive AudioEventData posts; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        MusicPlayer.initialize(this);
        initView();//初始化控件
        // Extras read: "detail" parcelable, "video_id" and "index" both defaulting to 0, and
        // "come_type".
        videoItem = getIntent().getParcelableExtra("detail");
        audioId = getIntent().getIntExtra("video_id", 0);
        index = getIntent().getIntExtra("index", 0);
        String come_type = getIntent().getStringExtra("come_type");
        // With an item, nothing is requested or played here and setView uses the item as passed.
        // When come_type is set, musicList stays the empty list from field init, so setView leaves
        // the previous and next icons alone.
        if (videoItem != null) {
            if (TextUtils.isEmpty(come_type)) {//没有来源类型时，把当前音频添加到数据源
                Music music = new Music();
                music.setUrl(videoItem.getVideo_src());
                // The music id is the video id, as every other producer sets it (it is parsed back
                // as a number on a track change).
                music.setMusicId(String.valueOf(videoItem.getVideo_id()));
                music.setTitle(videoItem.getVideo_title());
                music.setThumbnail(videoItem.getThumbnail());
                music.setSummary(videoItem.getVideo_title());
                musicList.add(music);
                MusicPlayer.getInstance().setMusicList(musicList);
            }
            setView();//设置页面信息
        } else {//没有实体时，使用播放器现有的列表并请求详情
            musicList = MusicPlayer.getInstance().getMusicList();//音频列表数据源
            getVideoDetail(false);//这是获取的音频实体，
            imagePlay.setImageResource(R.mipmap.live_xm_audio_pause);//显示暂停图片
            MusicPlayer.getInstance().play(index);//音乐播放器播放这首歌
        }
        // The player is disabled here and on each onStart, and re-enabled in onPause, so it is
        // disabled exactly while this screen is started and not paused.
        MusicPlayer.getInstance().setEnable(false);
        setListener();
    }

    /**
     * 视频扫描次数
     */
    private void incVideoScan(int video_id) {
        // Held in disposables so the request is cleared with the rest in onDestroy.
        Disposable disposable = IncVideoUtils.incVideoScan(this, video_id, "scan_num");
        disposables.add(disposable);
    }

    @Override
    protected void onStart() {
        MusicPlayer.getInstance().setEnable(false);
        super.onStart();
    }

    @Override
    public void onPause() {
        MusicPlayer.getInstance().setEnable(true);
        super.onPause();
    }

    /**
     * 初始化控件的一些监听
     */
    private void initView() {
        // Each listener registered here has a matching unregister call in onDestroy.
        MusicPlayer.initialize(this);
        MusicPlayer.getInstance().registerBuffingListener(this);//缓冲监听
        MusicPlayer.getInstance().registerMusicChangeListener(this);//音乐变化监听
        MusicPlayer.getInstance().registerMusicClickListener(this);//音乐点击监听
        MusicPlayer.getInstance().registerProgressListener(this);//进度监听
        MusicPlayer.getInstance().registerStatusChangeListener(this);//播放状态变化监听
        customSeekBar.setProgressBarHeight(1f);//进度条高度
        customSeekBar.setCacheProgressBarHeight(1.5f);//缓存进度条高度
        customSeekBar.setTextSize(10);//文本大小
        // The seek bar reports seconds, and the player is seeked in milliseconds, so a drag to 42
        // becomes setSeek(42000). The seek only happens while cacheProgress has not yet reached
        // maxProgress; a new track resets it.
        customSeekBar.setProgressListener((i) -> {//进度改变监听
            progress = i;
            if (cacheProgress < maxProgress) {
                cacheProgress = progress;
                customSeekBar.cacheProgress(cacheProgress);//缓存
                MusicPlayer.getInstance().setSeek(cacheProgress * 1000);//设置播放位置
            }
        });
    }

    /**
     * 控件的监听
     */
    private void setListener() {
        // Pauses when playing; otherwise plays the track at index, unless requestNotification
        // returns true, in which case only a toast asking for notification permission is shown.
        imagePlay.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (MusicPlayer.getInstance().isPlaying()) {//正在播放?
                MusicPlayer.getInstance().pause();//暂停
            } else {
                if (!MusicPlayer.getInstance().requestNotification()) {//无需申请通知权限时直接播放
                    MusicPlayer.getInstance().play(index);//播放
                } else {
                    ToastUtil.showToast("请开启允许通知权限");
                }
            }
        });
        imagePraise.setOnClickListener(v -> {//点赞
            AutoTrackerAgent.onViewClick(v);
            // Before the detail arrives there is nothing to like; the tap is undone.
            if (videoItem == null) {
                imagePraise.setChecked(!imagePraise.isChecked());
                return;
            }
            // The checkbox is disabled before the request and handed to it with the count view,
            // along with its new checked state.
            imagePraise.setEnabled(false);
            VideoPlayRequest request = new VideoPlayRequest(this, videoItem);
            request.videoPraiseRequest(imagePraise.isChecked(), imagePraise, tvPraiseNum, "音频");
        });
        imageCollection.setOnClickListener(v -> {//收藏
            AutoTrackerAgent.onViewClick(v);
            if (videoItem == null) {
                imageCollection.setChecked(!imageCollection.isChecked());
                return;
            }
            VideoPlayRequest videoPlayRequest = new VideoPlayRequest(this, videoItem);
            // The current favourite state passed on is whether star_id equals 1.
            videoPlayRequest.starVideo(videoItem.getStar_id() == 1, imageCollection, videoItem, "音频");
        });
        imageShare.setOnClickListener(v -> {//分享
            AutoTrackerAgent.onViewClick(v);
            VideoUtils.hookShare(this, videoItem, "音频");//分享
        });
        imageLast.setOnClickListener(v -> {//上一个音乐
            AutoTrackerAgent.onViewClick(v);
            // The player switches tracks itself; the screen updates when onMusicChange reports the
            // change.
            MusicPlayer.getInstance().playPrevious();
        });
        imageNext.setOnClickListener(v -> {//下一个音乐
            AutoTrackerAgent.onViewClick(v);
            MusicPlayer.getInstance().playNext();
        });
        imageComment.setOnClickListener(v -> {//评论
            AutoTrackerAgent.onViewClick(v);
            // A tap before the detail arrives does nothing.
            if (videoItem == null) {
                return;
            }
            Intent intent = new Intent(this, AudioCommentActivity.class);
            intent.putExtra("video_id", videoItem.getVideo_id());//视频id
            startActivity(intent);
        });
    }

    /**
     * 请求详情
     */
    private void getVideoDetail(boolean isLogin) {
        // The member id is only used when it is non-zero; otherwise userId keeps its previous
        // value.
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        // The request runs on the io scheduler and its result is handled on the main thread; the
        // last two arguments are fixed.
        Disposable subscribe = Api.getInstance().service.getVideoDetail(audioId, userId, "0", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    videoItem = res.videoItem;
                    // A successful response without an item closes the screen; a failed request
                    // only shows the toast and leaves it open.
                    if (videoItem == null) {
                        ToastUtil.showToast("无法获取到该音频");
                        finish();
                        return;
                    }
                    setView();
                    // Skipped for the re-request after login, so one viewing adds one history
                    // entry; each track change still adds one for the new audioId.
                    if (!isLogin)
                        FootprintUtils.addFcvideoFootprint(this, audioId, videoItem.getVideo_title(),
                                videoItem.getVideo_title(), videoItem.getThumbnail());//添加浏览历史
                }, e -> {
                    e.printStackTrace();
                    ToastUtil.showToast("无法获取到该音频");
                });
        disposables.add(subscribe);
    }

    /**
     * 设置音频相关信息
     */
    private void setView() {
        // Runs on every setView call, so the first load plus a re-request after login count two
        // scans.
        incVideoScan(videoItem.getVideo_id());//调用接口增加视频浏览次数
        tvTitle.setText(videoItem.getVideo_title());//设置标题
        // Shown total is the default count plus the real one, e.g. 5 + 3 shows "8"; a total of 0
        // hides the text.
        int num = videoItem.getDefault_thumbs_up_num() + videoItem.getThumbs_up_num();//获取当前点赞总数
        // Color.parseColor throws on a malformed theme colour. The catch then leaves the remaining
        // icons and checked states as they were, and a failure in the favourite branch also skips
        // the like branch.
        try {//修改收藏和点赞图片，选中颜色，改为APP主色调
            if (videoItem.getStar_id() != 0) {
                int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(getApplicationContext()));
                Drawable drawable = getResources().getDrawable(R.mipmap.live_xm_audio_like);//图片
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);//设置颜色
                imageCollection.setBackground(drawable);
                imageCollection.setChecked(true);
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.live_xm_audio_like_default);//默认图片
                imageCollection.setBackground(drawable);
                imageCollection.setChecked(false);
            }
            if (videoItem.getLike_id() != 0) {
                int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(getApplicationContext()));
                Drawable drawable = getResources().getDrawable(R.mipmap.live_xm_audio_paraise);//图片
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);//设置颜色
                imagePraise.setBackground(drawable);
                imagePraise.setChecked(true);
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.live_xm_audio_paraise_default);//图片
                imagePraise.setBackground(drawable);
                imagePraise.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count is shown or hidden again on each call, so a later item with no likes hides a
        // previous count.
        if (num > 0) {
            tvPraiseNum.setText(String.valueOf(num));//设置点赞总数
            tvPraiseNum.setVisibility(View.VISIBLE);
        } else {
            tvPraiseNum.setVisibility(View.GONE);
        }
        if (videoItem.getComment_count() > 0) {
            commentNum.setText(String.valueOf(videoItem.getComment_count()));
            commentNum.setVisibility(View.VISIBLE);
        } else {
            commentNum.setVisibility(View.GONE);
        }
        // Loads the thumbnail with a circular crop into the album image.
        Glide.with(this).load(videoItem.getThumbnail()).apply(new RequestOptions().circleCrop()).into(imageAlbum);
        // Greys the previous and next icons only for a one-track list; nothing in this class
        // restores them.
        if (musicList.size() == 1) {
            imageLast.setImageResource(R.mipmap.live_xm_audio_last_default);
            imageNext.setImageResource(R.mipmap.live_xm_audio_next_default);
        }
    }

    /**
     * Only login has an effect; logout leaves the screen and userId unchanged.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            getVideoDetail(true);
        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the login listener, the five player listeners and EventBus, then clears the
        // collected subscriptions, so later callbacks and responses no longer reach this activity
        // through them.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        MusicPlayer.getInstance().unregisterBuffingListener(this);
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterMusicClickListener(this);
        MusicPlayer.getInstance().unregisterProgressListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        MusicPlayer.getInstance().showFloatingView(this);
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDestroy();
    }

    /**
     * 播放音乐改变，更新视频详情
     */
    @Override
    public void onMusicChange(int current, int last) {
        // Integer.parseInt throws NumberFormatException if the music id is not a decimal number.
        audioId = Integer.parseInt(MusicPlayer.getInstance().getMusic(current).getMusicId());
        // The play button resumes this track, and the new track's cached progress starts again
        // from zero.
        index = current;
        cacheProgress = 0;
        getVideoDetail(false);
    }

    @Override
    public void onMusicClick(Music music, int i) {

    }


    @Override
    public void onProgress(long currentPosition, long maxPosition, int bufferPercentage) {
        // A duration of 185400 ms gives a maximum of 185 s. Durations of 1000 ms or less are
        // skipped without updating longMaxPro, so the check repeats on each callback.
        if (maxPosition != longMaxPro) {
            if (maxPosition > 1000) {
                customSeekBar.notifyUI();
                longMaxPro = maxPosition;
                maxProgress = (int) (maxPosition / 1000);
                customSeekBar.setMaxProgress(maxProgress);
            }
        }
        try {
            // Division truncates, so 42750 ms becomes 42 s.
            progress = (int) (currentPosition / 1000);
            // Cached progress only follows playback while it is still below the maximum. Once it
            // reaches maxProgress it stops moving, and so does the seek in the drag listener, until
            // the next track resets it.
            if (cacheProgress < maxProgress) {
                cacheProgress = progress;
                customSeekBar.cacheProgress(cacheProgress);//缓存
            }
            // The played position moves on every callback, even when the cached one no longer
            // does.
            customSeekBar.progress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onStatusChange(int status) {
        // Status 1 shows the pause icon, 2 and 4 show the play icon, and any other value leaves
        // the icon unchanged.
        switch (status) {//更改播放图标的
            case 1:
                imagePlay.setImageResource(R.mipmap.live_xm_audio_pause);
                break;
            case 2:
            case 4:
                imagePlay.setImageResource(R.mipmap.live_xm_audio_play);
                break;
        }
    }

    /**
     * 更新评论数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDateComment(AudioEventData audioEventData) {
        // Shows the posted count even when it is 0, unlike setView, which hides a zero count.
        commentNum.setText(String.valueOf(audioEventData.getCommentCount()));
        commentNum.setVisibility(View.VISIBLE);
    }
}

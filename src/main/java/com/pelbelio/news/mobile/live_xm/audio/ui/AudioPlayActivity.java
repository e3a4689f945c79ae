/*
 * Shows one album (theme) page: it reads theme_id from the intent, loads the album header and a
 * paged list of audio and video items from Api, and opens VideoPlayActivity or
 * AudioDetailsActivity when an item is tapped. For audio items it rebuilds the shared MusicPlayer
 * queue from the page's items when the two differ, marks the chosen item as playing, and registers
 * itself as a music-change listener so that the playing mark follows the player. loadHead fills
 * the header and starts an AsyncTask that fetches a small cover bitmap for the blurred top
 * background. Both network subscriptions go into disposables, and onDestroy clears them, cancels
 * the task and unregisters the listener.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.viewbinder.AlbumListAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumHeadResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayActivity extends TMActivity implements BaseMusicPlayer.OnMusicChangeListener {

    private AlbumListAdapter listAdapter;
    private SmartRefreshLayout refreshLayout;
    private TextView mediaNums;
    private RecyclerView recycler;
    private int themeId;
    /**
     * Page 1 replaces videoItems and later pages append to it; the counter advances only after a
     * non-empty response.
     */
    private int mPage = 1;
    /**
     * The same list object is handed to listAdapter, so changing it in place and then calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Holds the Music queue last built from videoItems and given to the player; isSample compares
     * the player's queue against it.
     */
    private List<Music> musicList = new ArrayList<>();
    private ImageView imageShare;
    /**
     * Stays null until loadHead succeeds; the share button passes it to shareAudiio as it is.
     */
    private AlbumHeadResp.AlbumHeadData headResp;
    private TextView tvTitle;
    private ImageView albumCover;
    private TextView tvAlbumName;
    private TextView creatUser;
    private TextView albumSynopsis;
    private FrameLayout frameBackground;
    private FrameLayout frameHead;
    private LinearLayout linearPlayAll;
    /**
     * Kept only so that onDestroy can cancel a cover download that is still running.
     */
    private AsyncTask<Void, Void, Bitmap> mAsyncTask;

    private Disposables disposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_live_xm_audio_play);
        //退出悬浮窗
        FloatWindow.quitFloatWindow();

        ImageView image_back = findViewById(R.id.image_back);
        image_back.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            finish();
        });
        tvTitle = findViewById(R.id.tv_title);
        imageShare = findViewById(R.id.image_share);
        albumCover = findViewById(R.id.album_cover);
        tvAlbumName = findViewById(R.id.tv_album_name);
        creatUser = findViewById(R.id.creat_user);
        albumSynopsis = findViewById(R.id.album_synopsis);
        frameHead = findViewById(R.id.fram_head);
        frameBackground = findViewById(R.id.frame_background);
        linearPlayAll = findViewById(R.id.linear_play_all);
        CommonUtils.setImageColor(imageShare);
        CommonUtils.setImageColor(image_back);

        //  设置顶部背景高度
        ViewGroup.LayoutParams params = frameBackground.getLayoutParams();
        // Adds the status bar height in pixels to 268dp converted to pixels; for example, with a
        // 72px status bar and a density of 3, this is 72 + 804 = 876px.
        params.height = (int) CommonUtils.getStatusBarHeight(this) + CommonUtils.dip2px(this, 268.0F);
        frameBackground.setLayoutParams(params);

        mediaNums = findViewById(R.id.media_nums);
        recycler = findViewById(R.id.recycler_media);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-down refresh is off, so only load-more calls loadAlbumList after the first load;
        // the page-1 finishRefresh branches only matter for that first call.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadAlbumList());
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        // A missing extra reads as 0. finish() only schedules the close, so the setup below and
        // both requests still run with this id.
        themeId = getIntent().getIntExtra("theme_id", 0);
        if (themeId <= 0) {
            ToastUtil.showToast("参数错误");
            finish();
        }
        listAdapter = new AlbumListAdapter(this, videoItems);
        recycler.setAdapter(listAdapter);
        // Must follow the adapter setup, because setListener attaches the item callback to
        // listAdapter.
        setListener();

        loadHead();
        loadAlbumList();
    }

    private void setListener() {
        //点击单曲
        listAdapter.setItemListener(position -> {
            // Guards against indexing an empty list before the first page has arrived.
            if (videoItems.size() > 0) {
                gotoPlay(position);
            }
        });

        linearPlayAll.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            //全部播放
            if (videoItems.size() > 0) {
                gotoPlay(0);
            }
        });


        imageShare.setOnClickListener(view -> {
            AutoTrackerAgent.onViewClick(view);
            VideoUtils.shareAudiio(this, headResp);
        });

    }

    //判断类型 跳转到指定页面
    private void gotoPlay(int position) {

        // position comes from the adapter or is 0 for play-all, and it indexes the same list that
        // the adapter shows.
        VideoItem viewItem = videoItems.get(position);  //当前点击的item
        Intent intent = new Intent();

        // Type 1 opens the video player and type 2 the audio details; any other type opens
        // nothing.
        if (viewItem.getType() == 1) {
            //视频
            intent.setClass(this, VideoPlayActivity.class);
            intent.putExtra("detail", viewItem);
            intent.putExtra("moduleName", "视频");
            intent.putExtra("video_id", viewItem.getVideo_id());
            intent.putExtra("theme_id", themeId);
            startActivity(intent);
        } else if (viewItem.getType() == 2) {
            //音频
            for (int i = 0; i < videoItems.size(); i++) {
                // Exactly one item, the tapped one, ends up marked as playing.
                if (i == position) {
                    videoItems.get(i).setPlaying(true);
                } else {
                    videoItems.get(i).setPlaying(false);
                }
            }

            // An existing player has its queue emptied; otherwise the player is created with this
            // activity.
            if (MusicPlayer.isInitialize()) {
                MusicPlayer.getInstance().getMusicList().clear();
            } else {
                MusicPlayer.initialize(this);
            }

            listAdapter.notifyDataSetChanged();

            // Registered again on each audio tap; onDestroy unregisters it.
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            // The queue is rebuilt from videoItems in list order only when isSample finds a
            // difference. Each id is the string form of video_id, and the title is used for both
            // the title and the summary.
            if (!isSample()) {
                musicList.clear();
                for (VideoItem videoItem : videoItems) {
                    Music music = new Music();
                    music.setUrl(videoItem.getVideo_src());
                    music.setMusicId(String.valueOf(videoItem.getVideo_id()));
                    music.setTitle(videoItem.getVideo_title());
                    music.setThumbnail(videoItem.getThumbnail());
                    music.setSummary(videoItem.getVideo_title());
                    musicList.add(music);
                }
                MusicPlayer.getInstance().setMusicList(musicList);
            }

            // The index and video_id tell AudioDetailsActivity which entry of the queue to show.
            intent.setClass(this, AudioDetailsActivity.class);
            intent.putExtra("index", position);
            intent.putExtra("video_id", videoItems.get(position).getVideo_id());
            startActivity(intent);
        }
    }


    /**
     * 播放器中的列表是否与当前列表一致
     *
     * @return boolean
     */
    private boolean isSample() {
        // This local list shadows the field. From here on, musicList means the player's queue and
        // this.musicList means the local one.
        List<Music> musicList = MusicPlayer.getInstance().getMusicList();
        // Returns false when the player's queue is empty, is a different size from videoItems, or
        // when no local queue has been built yet.
        if (musicList == null || musicList.isEmpty() || musicList.size() != videoItems.size() || this.musicList.isEmpty()) {
            return false;
        }

        boolean isSample = true;
        // Compares the ids position by position. Player ids "5","7" against local "5","7" give
        // true; against local "5","8" the loop stops at index 1 and returns false.
        for (int i = 0; i < musicList.size(); i++) {
            Music music1 = musicList.get(i);
            Music music2 = this.musicList.get(i);

            if (!TextUtils.equals(music1.getMusicId(), music2.getMusicId())) {
                isSample = false;
                break;
            }
        }

        return isSample;

    }

    //  加载音视频列表
    private void loadAlbumList() {
        // Asks for page mPage of themeId. The subscription runs on an io thread, and the results
        // are handled on the main thread so that the views can be touched.
        Disposable disposableVideo = Api.getInstance().service.listsFront(themeId, 999, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoListResp -> {
                    // A null body or an empty page ends loading with no more data, and mPage is
                    // left unchanged.
                    if (videoListResp.baseRep != null) {
                        if (videoListResp.baseRep.getData() != null && !videoListResp.baseRep.getData().isEmpty()) {
                            if (mPage == 1) {
                                refreshLayout.finishRefresh();
                                videoItems.clear();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            videoItems.addAll(videoListResp.baseRep.getData());

                            // The item total reported by the server is formatted into the
                            // media_album_length_numbers string.
                            String length = String.format(getResources().getString(R.string.media_album_length_numbers), videoListResp.baseRep.getTotal());
                            mediaNums.setText(length);

                            //已创建
                            if (MusicPlayer.isInitialize()) {
                                List<Music> musicList = MusicPlayer.getInstance().getMusicList();
                                //已经在播放
                                if (MusicPlayer.getInstance().isRunningPlayService() && musicList.size() > 0) {
                                    int playingIndex = MusicPlayer.getInstance().getPlayingIndex();
                                    Music music = MusicPlayer.getInstance().getMusic(playingIndex);
                                    String playMusicId = music.getMusicId();
                                    for (int i = 0; i < videoItems.size(); i++) {
                                        VideoItem videoItem = videoItems.get(i);
                                        if (playMusicId.equals(String.valueOf(videoItem.getVideo_id()))) {
                                            videoItem.setPlaying(true);
                                        } else {
                                            videoItem.setPlaying(false);
                                        }
                                    }
                                }
                            }

                            listAdapter.notifyDataSetChanged();
                            // Advances only after a non-empty page, so the next load-more asks for
                            // the following page.
                            mPage++;
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }, throwable -> {
                    // On error the page is not advanced, so the next load-more asks for the same
                    // page again.
                    throwable.printStackTrace();
                    if (mPage == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                });
        disposables.add(disposableVideo);
    }

    //  加载音视频专题详情
    private void loadHead() {
        // Stores the header data and fills the header on the main thread; errors are only printed,
        // and the header stays empty.
        Disposable disposableHead = Api.getInstance().service.themeInfoFront(themeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headResp -> {
                    this.headResp = headResp.headData;
                    setHeadView();
                }, Throwable::printStackTrace);
        disposables.add(disposableHead);
    }

    //  设置头部布局内容
    private void setHeadView() {
        // Skips the whole header when the response had no headData.
        if (headResp != null) {
            tvAlbumName.setText(headResp.getTheme_name());
            creatUser.setText(headResp.getCreator());
            albumSynopsis.setText(headResp.getDescription());
            //加载专题图片
            Glide.with(this).load(headResp.getTheme_img()).apply(new RequestOptions().transform(new GlideRoundTransform(this, 6))).into(albumCover);
            //  设置top背景
            setHeadBg(headResp.getTheme_img());
            // Type 1 gives the video album title and any other value gives the audio album title.
            tvTitle.setText(headResp.getType() == 1 ? "视频专辑" : "音频专辑");
            //0=不允许转载，1=允许转载
            imageShare.setVisibility(headResp.getIs_reprint() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    //  设置顶部背景图
    @SuppressLint("StaticFieldLeak")
    private void setHeadBg(String url) {
        // doInBackground runs off the main thread, where Glide's submit().get() blocks until a
        // 120x120 bitmap is ready. Any failure is printed and yields null, so onPostExecute sets
        // nothing.
        mAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    return Glide.with(AudioPlayActivity.this).asBitmap().load(url).submit(120, 120).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The same downloaded bitmap feeds both the title bar background and the blurred
                // top background.
                if (bitmap != null) {
                    //  设置状态栏和悬浮的标题栏背景
                    CommonUtils.initTitleBarBitMap(AudioPlayActivity.this, frameHead, Bitmap.createBitmap(bitmap));
                    //  生成高斯模糊背景
                    frameBackground.setBackground(new BitmapDrawable(getResources(), CommonUtils.rsBlur(AudioPlayActivity.this, Bitmap.createBitmap(bitmap), 25)));
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Runs the cleanup before super.onDestroy: it unregisters the listener if a player exists,
        // cancels the cover task, and disposes the pending requests.
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        }
        if (mAsyncTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the views are
            // not touched after destroy.
            mAsyncTask.cancel(true);
        }
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onMusicChange(int index, int progress) {
        // Maps the player's index back to an item by id. The id was built as
        // String.valueOf(video_id), so parseInt recovers it; a non-numeric id would throw
        // NumberFormatException here.
        if (MusicPlayer.isInitialize()) {
            Music music = MusicPlayer.getInstance().getMusic(index);
            String musicId = music.getMusicId();
            int vodId = Integer.parseInt(musicId);
            for (int i = 0; i < videoItems.size(); i++) {
                VideoItem videoItem = videoItems.get(i);
                videoItem.setPlaying(videoItem.getVideo_id() == vodId);
            }

            listAdapter.notifyDataSetChanged();

            // Reported with "scan_num" for each change the player announces while this listener is
            // registered.
            IncVideoUtils.incVideoScan(this, vodId, "scan_num");
        }
    }

    @Override
    protected void initTheme() {

    }
}

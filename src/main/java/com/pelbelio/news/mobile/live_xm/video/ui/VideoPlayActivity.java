/*
 * Runs one video page. An item from the intent is shown at once, and a detail request then
 * refreshes it and restarts comment paging from page one. show is the only method that fills the
 * views. It rebuilds the player's sources and opens a new tracking session only when the video
 * changes or no session exists yet. Tapping an album tile changes mVideoId and repeats show and
 * loadDetail in place, so replies for the previous id are dropped. Every request goes into
 * mDisposables, which onDestroy clears before it closes the tracking session and releases the
 * player.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.AlbunVideoAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.player.model.SwitchVideoModel;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.FootprintUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.SecondaryCommActivity;
import com.pelbelio.news.mobile.live_xm.video.VideoDYinDialog;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A video's page: the player (with its definitions and adverts), title, counts and intro, the
 * other videos of its album, its comments, and like, star, share and write a comment. Extras:
 * "detail" (the VideoItem shown at once), "video_id", "theme_id" (the album), "moduleName".
 */
public class VideoPlayActivity extends TMActivity {

    /**
     * Request codes paired with each screen's own result code in onActivityResult.
     */
    private static final int REQUEST_COMMENT = 1001;
    private static final int REQUEST_REPLIES = 1003;

    /**
     * Collects every subscription the page starts; onDestroy clears it.
     */
    private final Disposables mDisposables = new Disposables();
    /**
     * The list given to mCommentAdapter; loadComments changes it and then notifies the adapter.
     */
    private final List<VideoCommentResult.ListBean> mComments = new ArrayList<>();
    /**
     * The album's videos without type 2 entries; the positions the album listener receives index
     * into this list.
     */
    private final List<VideoItem> mAlbum = new ArrayList<>();
    private FcPlayer mPlayer;
    private TextView mTitle, mInfo, mIntro, mPraiseCount;
    private CheckBox mPraise, mStar;
    private SmartRefreshLayout mRefreshLayout;
    private VideoCommentAdapter mCommentAdapter;
    private AlbunVideoAdapter mAlbumAdapter;
    private RecyclerView mAlbumList;
    /**
     * The video on screen, null until the intent or a detail reply supplies one; like, star and
     * share do nothing while it is null.
     */
    private VideoItem mItem;
    private String mModuleName;
    /**
     * The id the page is on; loadDetail copies it so that a reply for an earlier id can be
     * recognised and ignored.
     */
    private int mVideoId;
    private int mThemeId;
    /**
     * The next comment page to request, counted from 1; it advances only after a non-empty page.
     */
    private int mCommentPage = 1;
    /**
     * The tracking id of the current detail view, set when show sets up a player; onDestroy closes
     * the session only if it is set.
     */
    private String mUUID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_video_play);
        mItem = getIntent().getParcelableExtra("detail");
        // An explicit video_id wins; otherwise the detail item's id is used, or 0 when neither is
        // given.
        mVideoId = getIntent().getIntExtra("video_id", mItem == null ? 0 : mItem.getVideo_id());
        mThemeId = getIntent().getIntExtra("theme_id", 0);
        mModuleName = getIntent().getStringExtra("moduleName");
        // A missing or empty module name falls back to a fixed label, which is then used for all
        // tracking calls.
        if (TextUtils.isEmpty(mModuleName)) mModuleName = "视频";
        mPlayer = findViewById(R.id.video_player);
        mTitle = findViewById(R.id.tv_video_title);
        mInfo = findViewById(R.id.tv_video_info);
        mIntro = findViewById(R.id.tv_video_intro);
        mPraise = findViewById(R.id.cb_praise);
        mPraiseCount = findViewById(R.id.tv_praise_count);
        mStar = findViewById(R.id.cb_star);
        mAlbumList = findViewById(R.id.recycler_album);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mPlayer.getBackButton().setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        mPraise.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (mItem == null) return;
            // The box is disabled and handed to VideoPlayRequest together with the count view;
            // nothing in this class enables it again.
            mPraise.setEnabled(false);
            new VideoPlayRequest(this, mItem).videoPraiseRequest(mPraise.isChecked(), mPraise, mPraiseCount, mModuleName);
        });
        mStar.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (mItem == null) return;
            new VideoPlayRequest(this, mItem).starVideo(mStar.isChecked(), mStar, mItem, mModuleName);
        });
        findViewById(R.id.imv_share).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            VideoUtils.hookShare(this, mItem, mModuleName);
        });
        findViewById(R.id.tv_write_comment).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // platId is the item's plate id raised to at least 1, or 1 with no item; for example,
            // plate 0 sends 1 and plate 5 sends 5.
            startActivityForResult(new Intent(this, VideoDYinDialog.class).putExtra("videoId", mVideoId)
                    .putExtra("platId", mItem == null ? 1 : Math.max(1, mItem.getPlate_id())), REQUEST_COMMENT);
        });
        initComments();
        initAlbum();
        // The passed item shows straight away; the detail reply that follows overwrites it with
        // fresh counts and check states.
        if (mItem != null) show(mItem);
        loadDetail();
    }

    private void initComments() {
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mCommentAdapter = new VideoCommentAdapter(mComments, this, true);
        mCommentAdapter.setOnItemClickListener(position -> {
            VideoCommentResult.ListBean bean = mComments.get(position);
            startActivityForResult(new Intent(this, SecondaryCommActivity.class).putExtra("videoId", mVideoId)
                    .putExtra("commentId", String.valueOf(bean.getComment_id())).putExtra("pid", bean.getComment_id())
                    .putExtra("platId", mItem == null ? 1 : Math.max(1, mItem.getPlate_id())), REQUEST_REPLIES);
        });
        list.setAdapter(mCommentAdapter);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadComments(false));
    }

    private void initAlbum() {
        // Without an album id the list keeps its layout visibility and mAlbumAdapter stays null,
        // which markPlaying checks for.
        if (mThemeId <= 0) return;
        mAlbumList.setVisibility(View.VISIBLE);
        mAlbumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAlbumAdapter = new AlbunVideoAdapter();
        // Switches video in place: mVideoId changes first, so a detail reply still pending for the
        // old id is ignored and the comments restart for the new one.
        mAlbumAdapter.setAlbumItemListener(position -> {
            VideoItem next = mAlbum.get(position);
            mVideoId = next.getVideo_id();
            show(next);
            loadDetail();
        });
        mAlbumList.setAdapter(mAlbumAdapter);
        // The album is fetched once per page. A failure is only printed, which leaves the row
        // empty.
        mDisposables.add(Api.getInstance().service.listsFront(mThemeId, 999, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // The list is cleared even when the reply carries no data, so an empty reply
                    // empties the row.
                    mAlbum.clear();
                    if (res.baseRep != null && res.baseRep.getData() != null) {
                        for (VideoItem item : res.baseRep.getData()) {
                            // Type 2 entries are left out of the album row.
                            if (item.getType() != 2) mAlbum.add(item);
                        }
                    }
                    markPlaying();
                }, Throwable::printStackTrace));
    }

    private void markPlaying() {
        if (mAlbumAdapter == null) return;
        // Flags every entry whose id equals mVideoId and clears the rest, then hands the whole
        // list and its size to the adapter.
        for (VideoItem item : mAlbum) item.setPlaying(item.getVideo_id() == mVideoId);
        mAlbumAdapter.addList(mAlbum, mAlbum.size());
    }

    private void loadDetail() {
        // A user id of 0 is sent as null.
        int userId = ServerConfig.getUserId(this);
        final int videoId = mVideoId;
        mDisposables.add(Api.getInstance().service.getVideoDetail(mVideoId, userId == 0 ? null : userId, "0", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Drops a reply that arrives after the user has switched to another album
                    // video.
                    if (videoId != mVideoId) return;
                    if (res.videoItem == null) {
                        ToastUtil.showToast("该视频已被删除或已下架");
                        return;
                    }
                    show(res.videoItem);
                    // The footprint and the scan count are recorded only for a successful reply
                    // that holds a video; the scan request's subscription is kept in mDisposables
                    // too.
                    FootprintUtils.addFcvideoFootprint(this, mVideoId, res.videoItem.getVideo_title(), res.videoItem.getVideo_intro(), res.videoItem.getThumbnail());
                    mDisposables.add(IncVideoUtils.incVideoScan(this, mVideoId, "scan_num"));
                }, e -> {
                    e.printStackTrace();
                    ToastUtil.showToast("获取视频失败，请检查网络");
                }));
        // The comment reset runs at once, without waiting for the detail reply: page 1 is
        // requested and load-more is turned back on.
        mCommentPage = 1;
        mRefreshLayout.setNoMoreData(false);
        loadComments(true);
    }

    private void show(VideoItem item) {
        // A player is set up when there was no item, the id differs, or no session exists yet. So
        // the intent's item sets up the player, and the later detail reply for the same id only
        // refreshes texts and check states.
        boolean newVideo = mItem == null || mItem.getVideo_id() != item.getVideo_id() || mUUID == null;
        mItem = item;
        mTitle.setText(item.getVideo_title());
        // The play count shown is the real count plus the default count; for example, 120 and 30
        // read as 150 before the time text.
        mInfo.setText((item.getScan_num() + item.getDefault_scan_num()) + "次播放  " + (item.getTime() == null ? "" : item.getTime()));
        mIntro.setText(item.getVideo_intro());
        // A non-zero like_id or star_id means the user has already liked or starred the video.
        mPraise.setChecked(item.getLike_id() != 0);
        mPraiseCount.setText(String.valueOf(item.getThumbs_up_num() + item.getDefault_thumbs_up_num()));
        mStar.setChecked(item.getStar_id() != 0);
        if (newVideo) {
            List<SwitchVideoModel> urls = new ArrayList<>();
            if (item.getTransCode() != null) {
                for (VideoItem.TransCode code : item.getTransCode()) urls.add(new SwitchVideoModel(code.definition, code.url));
            }
            // With no transcoded definitions, video_src becomes the only source.
            if (urls.isEmpty()) urls.add(new SwitchVideoModel("标清", item.getVideo_src()));
            mPlayer.setParam(item);
            mPlayer.setUp(urls, true, item.getVideo_title());
            mUUID = TrackUtils.createUUID();
            VideoUtils.trackShowDetails(item.getVideo_id(), mModuleName, mUUID);
        }
        // Refreshes the album highlight to the id just shown.
        markPlaying();
    }

    private void loadComments(boolean first) {
        // Always asks for 10 comments from page mCommentPage; first decides whether the reply
        // replaces the list or is appended to it.
        mDisposables.add(Api.getInstance().service.getFirstVideoComment(commentQuery(mVideoId, mCommentPage, 10, ServerConfig.getUserId(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The list is cleared only when the reply arrives, so the old comments stay on
                    // screen while the first page loads.
                    if (first) mComments.clear();
                    List<VideoCommentResult.ListBean> list = result.getData() == null ? null : result.getData().getList();
                    if (list != null && !list.isEmpty()) {
                        mComments.addAll(list);
                        mCommentPage++;
                        mRefreshLayout.finishLoadMore();
                    } else {
                        // An empty or missing list ends paging; loadDetail and onActivityResult
                        // turn it on again with setNoMoreData(false).
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    mCommentAdapter.notifyDataSetChanged();
                }, e -> {
                    e.printStackTrace();
                    // A failure is reported to the footer, and mCommentPage stays the same, so the
                    // next pull asks for the same page again.
                    mRefreshLayout.finishLoadMore(false);
                }));
    }

    /** A page of a video's shown comments, as the comment list and its reply list ask for it. */
    public static HashMap<String, Object> commentQuery(int videoId, int page, int pageSize, int member) {
        HashMap<String, Object> map = new HashMap<>();
        // index is the page number counted from 1, as loadComments keeps it; status is always 1,
        // and login_member_id goes in as given, 0 included.
        map.put("index", page);
        map.put("page_size", pageSize);
        map.put("video_id", videoId);
        map.put("status", 1);
        map.put("login_member_id", member);
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a comment written in the dialog or a reply added on the replies screen reloads the
        // comments; any other result, cancel included, leaves the list as it is.
        if ((requestCode == REQUEST_COMMENT && resultCode == VideoDYinDialog.RESULT_COMMENTED) || (requestCode == REQUEST_REPLIES && resultCode == SecondaryCommActivity.RESULT_REPLIED)) {
            mCommentPage = 1;
            mRefreshLayout.setNoMoreData(false);
            loadComments(true);
        }
    }

    @Override
    public void onPause() {
        // Pauses the shared player before the activity itself pauses.
        GSYVideoManager.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While the player is in full screen, back only leaves full screen.
        if (GSYVideoManager.backFromWindowFull(this)) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared first, so no reply reaches views of a page that is closing.
        mDisposables.clear();
        // The detail session is closed only if show ever opened one, using the same id and uuid it
        // was opened with.
        if (mItem != null && mUUID != null) VideoUtils.disDetails(mItem.getVideo_id(), mModuleName, mUUID);
        // Releases every player the manager holds.
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}

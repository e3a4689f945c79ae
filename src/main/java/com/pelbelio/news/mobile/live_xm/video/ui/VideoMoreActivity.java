/*
 * Pages through one plate's videos, whose id comes from video_more_plateid, with pull-to-refresh
 * and load-more. Both gestures call loadData, which fetches PAGE_SIZE items at mPage; refresh
 * first resets mPage to 1, and page 1 clears the list. Every item is forced to the card style
 * before the adapter sees it. Audio cards open the audio detail screen. Pausing the screen pauses
 * the shared GSY player, and destroying it releases all players.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.pelnelix.ventures.base.TMActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * "More" of a video plate (VideoTitleBinder): all the plate's videos as cards, page by page.
 */
public class VideoMoreActivity extends TMActivity implements AudioCardViewBinder.AudioCardListener {

    /**
     * Items per request; together with totalPage it decides when paging stops.
     */
    private static final int PAGE_SIZE = 10;

    private SmartRefreshLayout mRefreshLayout;
    private MultiTypeAdapter mAdapter;
    private final Items mItems = new Items();
    private final Disposables mDisposables = new Disposables();
    private int mPlateId;
    /**
     * The next page to fetch; it advances only when a page brings a list.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        mPlateId = getIntent().getIntExtra("video_more_plateid", 0);
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("video_more_title"));
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        RecyclerView recycler = findViewById(R.id.recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MultiTypeAdapter(mItems);
        VideoUtils.registerItem(mAdapter, this);
        recycler.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
        // autoRefresh triggers the refresh listener, so the first load takes the same page-1 path
        // as a pull.
        mRefreshLayout.autoRefresh();
    }

    private void loadData() {
        int userId = ServerConfig.getUserId(this);
        // A user id of 0 is sent as null instead of 0.
        mDisposables.add(Api.getInstance().service.getVideoMoreList(mPlateId, mPage, PAGE_SIZE, userId == 0 ? null : userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Page 1 means a refresh: clear the old rows and stop the header.
                    if (mPage == 1) {
                        mItems.clear();
                        mRefreshLayout.finishRefresh();
                    }
                    if (res.page != null && res.page.list != null) {
                        for (VideoItem item : res.page.list) {
                            // Forces the card style, whatever style the server set.
                            item.style = "card";
                            mItems.add(item);
                        }
                        // A missing page or list keeps mPage unchanged, so the next load retries
                        // the same page.
                        mPage++;
                    }
                    mAdapter.notifyDataSetChanged();
                    // mPage already points at the next page here. Example: with totalPage 3,
                    // loading the third page moves mPage to 4, which is above 3, so load-more
                    // ends.
                    if (res.page == null || mPage > res.page.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                }, e -> {
                    // Both finish calls are made because either gesture could have started this
                    // load.
                    e.printStackTrace();
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                }));
    }

    @Override
    public void OnAudioListener(VideoItem audioData, AudioView audioView) {
        Context context = audioView.getContext();
        context.startActivity(new android.content.Intent(context, com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity.class)
                .putExtra("detail", audioData).putExtra("video_id", audioData.getVideo_id()));
    }

    @Override
    public void onPause() {
        // Pauses the playing GSY video whenever the screen leaves the foreground.
        GSYVideoManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        // Releases all players after the requests are dropped and before super.onDestroy.
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
}

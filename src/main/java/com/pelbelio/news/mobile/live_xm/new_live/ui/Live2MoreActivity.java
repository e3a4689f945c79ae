/*
 * Pages through the live items of one plate, whose id and title come from the intent extras.
 * Opening the screen triggers a refresh, which resets mPage to 1. Both refresh and load-more run
 * loadData. loadData fetches page mPage, replaces the list for page 1, appends for later pages,
 * and then advances mPage.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class Live2MoreActivity extends TMActivity {

    private RecyclerView mRecycler;
    private SmartRefreshLayout mRefreshLayout;
    private MultiTypeAdapter mAdapter;
    private Disposables mDisposables = new Disposables();
    /**
     * Next page to fetch; a value of 1 means the next successful response replaces the list.
     */
    private int mPage = 1;
    private static final int PAGE_SIZE = 10;
    private int mPlateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        String title = getIntent().getStringExtra("live2_title_more");
        // A missing extra gives 0, which is still sent as the plate id.
        mPlateId = getIntent().getIntExtra("plate_id", 0);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecycler = findViewById(R.id.recycler_view);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        TextView tv = findViewById(R.id.title);
        tv.setText(title);

        CommonUtils.setTitleColor(tv);
        CommonUtils.setImageColor(back);

        initRefreshAndLoad(this);
        initRecyclerView();
        // Fires the refresh listener, so the first page loads without user action.
        mRefreshLayout.autoRefresh();
    }

    private void initRecyclerView() {
         mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause during scrolling and resume when the list is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mAdapter = new MultiTypeAdapter();
        Items items = new Items();
        // Giving the adapter an Items list here is what makes the casts in loadData hold.
        mAdapter.setItems(items);
        // Only the live-detail binder is registered; this list never holds title rows.
        VideoUtils.registerLive(mAdapter);
        mRecycler.setAdapter(mAdapter);
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Resetting before loadData makes the response clear the old list.
            mPage = 1;
            loadData();
        });
        // Load-more uses the current mPage, which the last successful page advanced.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void loadData() {
        Disposable disposable = Api2.getService()
                .getPlateLiveMore(TMServerConfig.BASE_URL, mPlateId, mPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(live2MoreBaseRep -> {
                    // An empty or null response ends the load-more state as failed. During a
                    // refresh the old items are cleared and the header is finished here.
                    if (live2MoreBaseRep == null || live2MoreBaseRep.getData() == null || live2MoreBaseRep.getData().isEmpty()) {
                        if (mPage == 1) {
                            ((Items) mAdapter.getItems()).clear();
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishRefresh();
                        }
                        mRefreshLayout.finishLoadMore(false);
                        return;
                    }
                    Items list = (Items) mAdapter.getItems();
                    // The clear happens only once new data has arrived, so a failed refresh keeps
                    // the old rows.
                    if (mPage == 1) {
                        list.clear();
                        mRefreshLayout.finishRefresh();
                    }

                    list.addAll(live2MoreBaseRep.getData());
                    mAdapter.notifyDataSetChanged();
                    // With a total of 2, loading page 2 makes mPage 3, and 3 > 2 ends paging.
                    mPage = mPage + 1;

                    if (mPage > live2MoreBaseRep.getTotal()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore(300);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // On error mPage stays put, so the next attempt requests the same page.
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(disposable);

    }
}

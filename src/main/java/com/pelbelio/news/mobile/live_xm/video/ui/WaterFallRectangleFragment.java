/*
 * Lists one plate's videos in a two-column staggered grid whose cells are spaced by an item
 * decoration and bound by WaterRectangleAdapter, with pull-to-refresh and automatic load-more. The
 * first onCreateView inflates and caches the layout, and onViewCreated builds everything only for
 * that fresh view: EventBus registration, plate id lookup, refresh callbacks and grid setup. A
 * refresh replaces videoItems with the first plate's items and makes page 2 the next page, and
 * each load-more appends one page and advances mPage until totalPage is passed. updateList
 * rewrites like counts inside the same shared list and redraws the grid.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.WaterRectangleAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.view.StaggeredDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.util.UIUtils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaterFallRectangleFragment extends LazyFragment {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Plate id sent with every request; it remains 0 if neither plate_id nor the plantId in
     * json_parameter provides a value.
     */
    private int mPlateId;
    /**
     * Page number loadData will request next; 1 initially, 2 after a successful refresh, then
     * incremented per loaded page.
     */
    private int mPage = 1;
    private Disposables mDisposables = new Disposables();
    private WaterRectangleAdapter waterFullAdapter;
    /**
     * Shared list the adapter is fed from; refresh clears and refills it, load-more extends it,
     * and updateList mutates its items.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Cached root so that later onCreateView calls hand back the same configured views without
     * inflating again.
     */
    private View rootView;
    /**
     * Set only when onCreateView inflated a new rootView; onViewCreated and loadLazyData rely on
     * it to do their first-time work.
     */
    private boolean needBuild;

    @Override
    protected void loadLazyData() {
        // Parsed as needBuild || (adapter present && empty): a new build or an empty adapter
        // triggers an automatic refresh; this requires onViewCreated to have assigned
        // mRefreshLayout.
        if (needBuild || waterFullAdapter != null && waterFullAdapter.getItemCount() <= 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.video_water_fall_rectangle_layout, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Skipping on reuse avoids a second EventBus registration, which EventBus would reject by
        // throwing, and avoids rebuilding the adapter over the existing list.
        if (!needBuild) return;
        EventBus.getDefault().register(this);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recycle_view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // plate_id is used when non-zero; only a zero value falls back to parsing
            // json_parameter.
            mPlateId = bundle.getInt("plate_id", 0);
            if (mPlateId == 0) {
                String serviceStr = bundle.getString("json_parameter");
                try {
                    // A null json_parameter makes Gson return null and triggers the toast; an
                    // unparsable plantId throws inside the try, so mPlateId stays 0 and only a
                    // stack trace is printed.
                    ServiceConfigResp serviceConfigResp = new Gson().fromJson(serviceStr, ServiceConfigResp.class);
                    if (serviceConfigResp != null) {
                        mPlateId = Integer.parseInt(serviceConfigResp.plantId);
                    }
                    if (mPlateId == 0 || serviceConfigResp == null) {
                        ToastUtil.showToast("参数错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        initRefreshAndLoad(getContext());
        initRecyclerView();
    }

    private void initRecyclerView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        /*设置间隙策略，以防滑动的时候出现空白*/
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        /*防止瀑布流刷新时的跳动，最初可以会有两个item比较靠上，所以导致第一个item显示不完全
         * 而当第一个item显示完全后，第一个item上面的空白位置没有清理*/
        layoutManager.setAutoMeasureEnabled(true);
        // The layout manager is attached before the item animator and decoration settings below.
        mRecyclerView.setLayoutManager(layoutManager);
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setItemAnimator(null);
        // Adds spacing between cells, passing 1dp converted to pixels and the column count of 2.
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(getActivity(), UIUtils.dp2px(getContext(), 1), 2));
        // Acts only when scrolling stops, re-balancing the columns if either one starts at
        // position 1.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                /*查找每列第一个完全显示的项目位置*/
                int[] positions = new int[2];
                // Fills one position per span, so the array size of 2 matches the two columns.
                positions = layoutManager.findFirstCompletelyVisibleItemPositions(positions);

                /*如果有完全显示的，并且positions[0]==1或者positions[1]==1（可能不同步导致只有一个最上边有数据），则强制更新*/
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (positions[0] == 1 || positions[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

        waterFullAdapter = new WaterRectangleAdapter(getActivity());

        mRecyclerView.setAdapter(waterFullAdapter);

    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // Pull-down fires getFirstData and reaching the end fires loadData; both close their own
        // indicator on the layout.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void getFirstData() {
        Integer userId = getUserId();
        // Fetches the first list of the plate with the current user id, which is null when no
        // member id is stored.
        Disposable disposable = Api.getInstance().service.getVideoFirstList(mPlateId, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                    if (result != null && result.videoPlateList != null && !result.videoPlateList.isEmpty()) {
                        // Only the first plate of the result is shown; its items replace the whole
                        // list, and load-more continues from page 2.
                        VideoPlateResult.VideoPlate videoPlate = result.videoPlateList.get(0);
                        videoItems.clear();
                        videoItems.addAll(videoPlate.videoItemList);
                        waterFullAdapter.addList(videoItems, mPage);
                        mRefreshLayout.finishRefresh();
                        mPage = 2;
                    } else {
                        // An empty or null result ends the refresh normally but changes neither
                        // videoItems nor mPage.
                        mRefreshLayout.finishRefresh();

                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    // Ends the refresh as failed; the items already shown stay as they were.
                    mRefreshLayout.finishRefresh(false);

                });
        // Added so onDestroy can clear the request if the fragment is destroyed before a response
        // arrives.
        mDisposables.add(disposable);
    }

    private void loadData() {
        Integer userId = getUserId();
        // Asks for 10 items from page mPage.
        Disposable disposable = Api.getInstance().service.getVideoMoreList(mPlateId, mPage, 10, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res.page != null && res.page.list != null) {
                        videoItems.addAll(res.page.list);
                        // The whole accumulated list goes to the adapter along with the page
                        // number just fetched, not only the new items.
                        waterFullAdapter.addList(videoItems, mPage);
                        mRefreshLayout.finishRefresh();
                        mPage++;
                        // Example: with totalPage 3, loading page 3 raises mPage to 4, and 4 > 3
                        // ends load-more with no more data; otherwise the footer closes after 300
                        // ms.
                        if (mPage > res.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // A missing page or list is reported as a failed load and leaves mPage
                        // where it was.
                        mRefreshLayout.finishLoadMore(false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(disposable);
    }

    private Integer getUserId() {
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        // Both a missing user and a member id of 0 become null; a stored id of 42 is returned as
        // 42.
        int id = user != null && user.getMember_id() != 0 ? user.getMember_id() : 0;
        return id == 0 ? null : id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls clear on the Disposables holding every request started by getFirstData and
        // loadData.
        mDisposables.clear();
        // Matches the register call made in onViewCreated on the first build.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers posted Map events here on the main thread; the map goes from
     * plate_video_id to the new thumbs-up count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(Map<Integer, Integer> map) {
        if (map.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                for (VideoItem item : videoItems) {
                    // Nested scan: each entry is compared with every item, so duplicate ids are
                    // all updated. Example: {8=12} sets 12 likes on every item whose
                    // plate_video_id is 8.
                    if (entry.getKey() == item.getPlate_video_id()) {
                        item.setThumbs_up_num(entry.getValue());
                    }
                }
            }
            // Redraws once after every entry is applied; an empty map leaves the grid untouched.
            waterFullAdapter.notifyDataSetChanged();
        }
    }

}

/*
 * Shows one plate's videos in a two-column staggered grid with pull-to-refresh and automatic
 * load-more. onCreateView inflates the layout once and caches it, and onViewCreated runs setup
 * only for a freshly inflated view: it registers with EventBus, resolves the plate id from the
 * arguments, then wires the refresh layout and the grid. A refresh runs getFirstData, which
 * replaces videoItems and makes page 2 the next page, and load-more runs loadData, which appends a
 * page and advances mPage. Both pass the whole videoItems list to the adapter, and updateList
 * patches like counts in that same list when an event arrives.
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
import com.pelbelio.news.mobile.live_xm.adapter.WaterFullAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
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

public class WaterFallFragment extends LazyFragment {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Plate whose videos are requested; stays 0 when neither the plate_id argument nor the parsed
     * json_parameter supplies one.
     */
    private int mPlateId;
    /**
     * Next page for loadData to request: starts at 1, is set to 2 by a successful refresh and goes
     * up by one after each page that loads.
     */
    private int mPage = 1;
    private Disposables mDisposables = new Disposables();
    private WaterFullAdapter waterFullAdapter;
    /**
     * Accumulated items behind the adapter: a refresh replaces its contents, load-more appends to
     * it, and updateList edits entries in place.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Kept across onCreateView calls so a recreated view hierarchy reuses the already inflated and
     * configured layout.
     */
    private View rootView;
    /**
     * True only when onCreateView has just inflated rootView; it gates the one-time setup in
     * onViewCreated and the first automatic refresh.
     */
    private boolean needBuild;

    @Override
    protected void loadLazyData() {
        // && binds tighter than ||, so this refreshes on a fresh build, or when the adapter exists
        // but is empty; mRefreshLayout is assigned in onViewCreated, so that setup must already
        // have run.
        if (needBuild || waterFullAdapter != null && waterFullAdapter.getItemCount() <= 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.video_water_fall_layout, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A reused rootView is already wired; running setup again would register with EventBus a
        // second time, which EventBus rejects with an exception, and would replace the adapter.
        if (!needBuild) return;
        EventBus.getDefault().register(this);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recycle_view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A non-zero plate_id wins; otherwise the id is read from the plantId string inside
            // the json_parameter JSON.
            mPlateId = bundle.getInt("plate_id", 0);
            if (mPlateId == 0) {
                String serviceStr = bundle.getString("json_parameter");
                try {
                    // Gson returns null for a null string, which leads to the toast below; a
                    // non-numeric plantId throws NumberFormatException, which the catch swallows,
                    // leaving mPlateId at 0 with no toast.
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
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setItemAnimator(null);



        // Called on every scroll state change, but it only acts once scrolling has stopped.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                /*查找每列第一个完全显示的项目位置*/
                int[] positions = new int[2];
                // The array gets one slot per span, so its size of 2 matches the two columns.
                positions = layoutManager.findFirstCompletelyVisibleItemPositions(positions);

                /*如果有完全显示的，并且positions[0]==1或者positions[1]==1（可能不同步导致只有一个最上边有数据），则强制更新*/
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (positions[0] == 1 || positions[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

        /*防止瀑布流刷新时的跳动，最初可以会有两个item比较靠上，所以导致第一个item显示不完全
         * 而当第一个item显示完全后，第一个item上面的空白位置没有清理*/
        layoutManager.setAutoMeasureEnabled(true);

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);

        waterFullAdapter = new WaterFullAdapter(getActivity());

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
        // Pull-down runs getFirstData and reaching the bottom runs loadData; each one reports its
        // outcome back to this layout.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void getFirstData() {
        Integer userId = getUserId();
        // Always asks for the first list regardless of mPage; userId is null when no signed-in
        // member id is stored.
        Disposable disposable = Api.getInstance().service.getVideoFirstList(mPlateId, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                    if (result != null && result.videoPlateList != null && !result.videoPlateList.isEmpty()) {
                        // Only the first plate in the response is used; its items replace
                        // videoItems entirely, and page 2 becomes the next page for load-more.
                        VideoPlateResult.VideoPlate videoPlate = result.videoPlateList.get(0);
                        videoItems.clear();
                        videoItems.addAll(videoPlate.videoItemList);
                        waterFullAdapter.addList(videoItems, 1);
                        mRefreshLayout.finishRefresh();
                        mPage = 2;
                    } else {
                        // A null or empty result still ends the refresh as a success, but it
                        // leaves the list and mPage unchanged.
                        mRefreshLayout.finishRefresh();

                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    // Marks the refresh as failed; videoItems keeps its previous contents.
                    mRefreshLayout.finishRefresh(false);

                });
        // Tracked so that onDestroy can clear the request if the fragment goes away before the
        // request completes.
        mDisposables.add(disposable);
    }

    private void loadData() {
        Integer userId = getUserId();
        // Requests page mPage with a page size of 10.
        Disposable disposable = Api.getInstance().service.getVideoMoreList(mPlateId, mPage, 10, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res.page != null && res.page.list != null) {
                        videoItems.addAll(res.page.list);
                        // The adapter receives the full accumulated list, not just the new page,
                        // together with the page number that was just loaded.
                        waterFullAdapter.addList(videoItems, mPage);
                        mRefreshLayout.finishRefresh();
                        mPage++;
                        // Example: after a refresh mPage is 2; loading page 2 raises it to 3, and
                        // if totalPage is 2 then 3 > 2, so the footer switches to no more data.
                        if (mPage > res.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // A response without a page or list counts as a failed load, and mPage
                        // does not advance.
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
        // A missing user and a member id of 0 both give null, so requests carry no id; for
        // example, id 42 returns 42 and id 0 returns null.
        int id = user != null && user.getMember_id() != 0 ? user.getMember_id() : 0;
        return id == 0 ? null : id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls clear on the Disposables that hold every request added by getFirstData and
        // loadData.
        mDisposables.clear();
        // Pairs with the registration made in onViewCreated on the first build.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives posted Map events on the main thread; each key is matched against plate_video_id,
     * and its value becomes that item's new like count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(Map<Integer, Integer> map) {
        if (map.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                for (VideoItem item : videoItems) {
                    // Every entry is checked against every item, so a key that matches several
                    // items updates them all. Example: {17=5} sets the thumbs-up count to 5 on
                    // each item whose plate_video_id is 17.
                    if (entry.getKey() == item.getPlate_video_id()) {
                        item.setThumbs_up_num(entry.getValue());
                    }
                }
            }
            // A single full redraw after all entries are applied; an empty map skips the redraw.
            waterFullAdapter.notifyDataSetChanged();
        }

    }


}

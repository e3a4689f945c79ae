/*
 * Shows a paged, pull-to-refresh grid of news items for one plate and handles inline video.
 * onViewCreated reads the plate id, a fallback style and the jx_banner row count and width/height
 * ratio from the arguments, then sets up the SmartRefreshLayout and RecyclerView. loadLazyData
 * triggers a refresh, which resets mPage to 1 and calls loadData; load-more calls loadData with
 * the current mPage. loadData fetches one page, adjusts each item's style and extension data,
 * appends it to the adapter's shared Items list and advances mPage. Scroll callbacks pause image
 * loading while moving, release a video that left the screen and auto-start the first visible
 * video item.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationExtend;
import com.pelnelix.ventures.tm_qing_news.widget.NewsItemPlayer;
import com.pelnelix.ventures.tm_qing_news.widget.NewsRectBannerSpace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsLisMoreFragment extends LazyFragment {
    /**
     * Argument keys read in onViewCreated.
     */
    public static final String PLATE_ID = "plate_id";
    public static final String PLATE_STYLE = "plate_style";
    public static final String JX_ROW = "jx_banner_row";
    public static final String JX_WH = "jx_banner_wh";

    /**
     * 60 divides evenly by 1, 2, 3, 4, 5 and 6, so the span lookup can split a row among that many
     * jx_banner items with no remainder; for example, row 3 gives each item 20 of the 60 spans.
     */
    private static final int SPAN_COUNT = 60;
    private static final int PAGE_SIZE = 10;

    /**
     * Holds every list request subscription so that onDestroyView can cancel those still running.
     */
    private Disposables mDisposables = new Disposables();

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private MultiTypeAdapter mAdapter;
    private GridLayoutManager layoutManager;

    private int plateId;

    /**
     * Next page to request; refresh resets it to 1 and each successful response increments it.
     */
    private int mPage = 1;
    /**
     * jx_banner items per grid row; the default of 1 gives each one the full width.
     */
    private int mRow = 1;
    /**
     * Width/height ratio copied into each jx_banner item's extension.
     */
    private float mJXWH = 1.0f;

    /**
     * Style assigned to list items whose own style is empty.
     */
    private String mStyle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_qing_news_fragment_list_more, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            plateId = bundle.getInt(PLATE_ID, 0);
            mStyle = bundle.getString(PLATE_STYLE);
            String row = bundle.getString(JX_ROW);
            String jxWH = bundle.getString(JX_WH);
            // Both values must be present to replace the defaults; if only the float parse fails,
            // mRow has already changed while mJXWH stays 1.0.
            if (!TextUtils.isEmpty(row) && !TextUtils.isEmpty(jxWH)) {
                try {
                    mRow = Integer.parseInt(row);
                    mJXWH = Float.parseFloat(jxWH);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // The layout's root is cast directly, so it must be a SmartRefreshLayout.
        mRefreshLayout = (SmartRefreshLayout) view;
        mRecyclerView = view.findViewById(R.id.recycler_view);

        initRefreshAndLoad(view.getContext());
        initRecyclerView();

    }

    @Override
    protected void loadLazyData() {
        // autoRefresh shows the header and fires the refresh listener, so the first page loads
        // through the same path as pull-to-refresh.
        mRefreshLayout.autoRefresh();
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        // The list stays scrollable and touchable during refresh and load, and auto load-more
        // fires the listener when the list reaches the footer.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // Refresh restarts from page 1; loadData clears the old items when that page arrives.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });
        // Load-more keeps mPage as is, because loadData already advanced it past the last page
        // received.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();

        });
    }

    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Gives each item its width in the 60-span grid: jx_banner items take SPAN_COUNT / row
        // spans, live items take 30 (two per row), and all others take the full row. For example,
        // with mRow 2 a jx_banner item gets 30 spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object obj = mAdapter.getItems().get(position);
                if (obj instanceof Information) {
                    Information info = (Information) obj;
                    if ("jx_banner".equals(info.style)) {
                        // row comes from the extension that loadData creates for every jx_banner
                        // item it adds.
                        return SPAN_COUNT / info.informationExtend.row;
                    } else if ("live_horizontally".equals(info.style)) {
                        return SPAN_COUNT / 2;
                    } else if ("live_vertical".equals(info.style)) {
                        return SPAN_COUNT /2;
                    }
                }
                return SPAN_COUNT;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MultiTypeAdapter();
        Items items = new Items();
        mAdapter.setItems(items);

        CommonUtils.registerAll(mAdapter);
        mRecyclerView.addItemDecoration(new NewsRectBannerSpace(getContext()));

        mRecyclerView.setAdapter(mAdapter);
        // isFull persists across callbacks and records that the playing video was seen in
        // full-screen, so the next off-screen check after that clears the flag instead of
        // releasing the video.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isFull = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests for this context pause while the list moves and resume once it is
                // idle; auto-play is rechecked on every state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                setAutoPlay();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取屏幕上第一个item和最后一个item的位置
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //对应的播放列表TAG
                    int position = GSYVideoManager.instance().getPlayPosition();
                    // Only players tagged BaseVideoViewHolder.TAG whose position lies outside the
                    // visible range count as scrolled away; players from other lists are left
                    // alone.
                    if (GSYVideoManager.instance().getPlayTag().equals(BaseVideoViewHolder.TAG)
                            && (position < firstVisibleItem || position > lastVisibleItem)) {

                        // 播放项滑出屏幕且非全屏时释放视频
                        if (!GSYVideoManager.isFullState(getActivity())) {

                            if (!isFull) {
                                GSYVideoManager.releaseAllVideos();
                            }

                            isFull = false;
                        } else {
                            isFull = true;
                        }
                    }
                }

            }
        });

    }

    int firstVisibleItem;
    int lastVisibleItem;
    /**
     * Starts the first type-0 "fcvideo" item in the range from firstVisibleItem up to but not
     * including lastVisibleItem whose player is not already playing, then stops; it does nothing
     * when the auto-play preference is off.
     */
    private void setAutoPlay(){
        if (!AppInfoUtils.getVideoAutoPlay(getActivity())) {
            return;
        }
        // Before any scroll, lastVisibleItem is still 0, so the scan covers the first
        // min(itemCount, 5) positions; with 3 items, for example, it checks positions 0, 1 and 2.
        if (lastVisibleItem == 0) {
            lastVisibleItem = mAdapter.getItemCount() <= 5 ? mAdapter.getItemCount() : 5;
        }
        for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
            List<?> items = mAdapter.getItems();
            if (!items.isEmpty() && items.get(i) instanceof Information) {
                Information information = (Information) items.get(i);
                if (information != null && information.type == 0 && ("fcvideo".equals(information.moduleName))) {
                    // findViewByPosition returns null for positions that are not laid out, and
                    // those are skipped.
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        NewsItemPlayer itemPlayer = (NewsItemPlayer) view.findViewById(R.id.news_player);
                        if (itemPlayer != null && itemPlayer.getCurrentState() != NewsItemPlayer.CURRENT_STATE_PLAYING) {
                            itemPlayer.startAuto();
                            // Returning after the first start means each call auto-starts at most
                            // one player.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests page mPage of the plate for the current user, PAGE_SIZE items at a time; the
        // call runs on the io scheduler and its result is handled on the main thread.
        int userId = ServerConfig.getUserId(getContext());
        Disposable disposable = Api.getInstance().service.getInformationList(plateId, mPage, userId, PAGE_SIZE, 1, null,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    Items items = (Items) mAdapter.getItems();
                    // The first page replaces the old items and ends the refresh, even when it
                    // comes back empty.
                    if (mPage == 1) {
                        items.clear();
                        mRefreshLayout.finishRefresh();
                    }
                    if (it.page.list != null && !it.page.list.isEmpty()) {
                        for (int i = 0; i < it.page.list.size(); i++) {
                            Information information = it.page.list.get(i);
                            // Items without their own style take the plate style passed in the
                            // arguments.
                            if (TextUtils.isEmpty(information.style)) {
                                information.style = mStyle;
                            }
                            // 如果是推荐+banner信息
                            if ("jx_banner".equals(information.style)) {
                                // Each jx_banner item gets a new extension holding its index in
                                // this page plus the configured row count and ratio; the span
                                // lookup divides by that row count.
                                information.informationExtend = new InformationExtend();
                                information.informationExtend.posInGroup = i;
                                information.informationExtend.row = mRow;
                                information.informationExtend.widthHeight = mJXWH;

                            }else if ("three_image".equals(information.style)){

                                // three_image items have their style cleared, so the span lookup
                                // gives them the full row.
                                information.style = "";

                            }else if ("live_horizontally".equals(information.style) || "live_vertical".equals(information.style)){
                                // Live items are always laid out two per row, whatever mRow is.
                                information.informationExtend = new InformationExtend();
                                information.informationExtend.posInGroup = i;
                                information.informationExtend.row = 2;

                            }
                            items.add(information);
                        }

                    }
                    // mPage now names the next page, and this runs even for an empty page. Once
                    // mPage exceeds totalPage, the footer shows that there is no more data; with
                    // totalPage 3, for example, the response for page 3 sets mPage to 4 and ends
                    // loading.
                    mPage++;
                    if (mPage > it.page.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // The footer closes after a 300 ms delay.
                        mRefreshLayout.finishLoadMore(300);
                    }


                    // The whole list is rebound because items were cleared or appended in place.
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    // On error mPage stays unchanged, so the next refresh or load-more asks for
                    // the same page again; false marks the refresh or load as failed.
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh(false);
                    } else {
                        mRefreshLayout.finishLoadMore(false);
                    }


                    e.printStackTrace();
                });

        mDisposables.add(disposable);
    }


    @Override
    public void onDestroyView() {
        // Disposing pending requests stops a late response from updating a view that is gone, and
        // all videos are released along with the view.
        mDisposables.clear();
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }
}

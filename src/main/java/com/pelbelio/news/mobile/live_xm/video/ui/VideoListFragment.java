/*
 * Shows one plate's video and audio items in a six-column grid with pull-to-refresh and load-more,
 * backed by two server requests. onCreateView keeps a single root view, and onViewCreated builds
 * the list only on its first pass; later passes just re-register the listeners that onDestroyView
 * removed. A refresh calls getFirstData, whose handleSrc flattens the returned plates into adapter
 * items and also sets morePlateId, PAGE_SIZE, mMoreStyle and mSmallStyleIndex, which loadMore then
 * uses to append pages. Taps on audio cards build a MusicPlayer playlist under the id "video_"
 * plus the plate id, and player callbacks redraw the list only while that playlist is active.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.helper.OnFragmentBack;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.player.PlayerOrientationManager;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoCardViewBinder;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.pelbelio.news.mobile.live_xm.view.NewsRectBannerSpace;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * des：视频列表
 */

public class VideoListFragment extends LazyFragment implements OnFragmentBack, AudioCardViewBinder.AudioCardListener, BaseMusicPlayer.OnMusicChangeListener, BaseMusicPlayer.OnStatusChangeListener {
    private static final String TAG = VideoListFragment.class.getName();
    /**
     * Argument key for the plate id; a missing or zero value makes onViewCreated read the id from
     * the "json_parameter" argument instead.
     */
    private static final String PLATE_ID = "plate_id";
    /**
     * Grid width in spans: most items take all 6, "small" items take 3 (two per row) and
     * "video_zj" items take 2 (three per row).
     */
    private static final int SPAN_COUNT = 6;
    /**
     * Sent unchanged with both the first-page and the load-more request.
     */
    private static final int QUERY_STATE = 1;
    /**
     * Holds the subscriptions of both requests; onDestroyView clears it.
     */
    private Disposables mDisposables = new Disposables();
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private MultiTypeAdapter mAdapter;
    private NewsRectBannerSpace bannerSpace;
    /**
     * 第一个可见的位置，最后一个可见的位置
     */
    int firstVisibleItem, lastVisibleItem;

    /**
     * Used for the first-page request and as part of the playlist id "video_" + mPlateId that the
     * music callbacks compare against.
     */
    private int mPlateId;
    /**
     * The first page comes from getVideoFirstList, so load-more starts at page 2; getFirstData
     * resets it to 2 and each successful loadMore adds one.
     */
    private int mPage = 2;
    /**
     * Parsed from this fragment's plate config.
     */
    private int PAGE_SIZE = 10;
    /**
     * Plate that loadMore queries; stays -1 until handleSrc has seen a non-empty result.
     */
    private int morePlateId = -1;
    /**
     * Running count of "small" items, so that items appended by loadMore continue the smallIndex
     * numbering.
     */
    private int mSmallStyleIndex = 0;
    /**
     * Style of the last plate handleSrc processed; loadMore forces it onto every appended item.
     */
    private String mMoreStyle;
    /**
     * Null until the location callback fires, then the ad code, or "0" when locating fails.
     */
    private String areaCode;
    private AMapLocationClient mLocationClient;
    private View rootView;
    private boolean needBuild;

    /**
     * Starts a refresh on the first build, or when the list is still empty; autoRefresh invokes
     * the refresh listener, which calls getFirstData.
     */
    @Override
    protected void loadLazyData() {
        if (needBuild || (mAdapter != null && mAdapter.getItemCount() <= 0)) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation, so later onCreateView calls return the
        // same tree and needBuild turns false; onViewCreated then only re-registers listeners and
        // skips the rest of the setup, so the adapter is only created once.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.fragement_list_video_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A reused root view is already fully set up; only the listeners removed in
        // onDestroyView are registered again.
        if (!needBuild) {
            // These three registrations mirror the removals in onDestroyView.
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            MusicPlayer.getInstance().registerStatusChangeListener(this);
            return;
        }
        mRefreshLayout = (SmartRefreshLayout) view;
        mRecyclerView = view.findViewById(R.id.recycle_view);
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        initLocation();

        // Resolves the plate id: plate_id 5 gives 5; without it, plantId is parsed from the
        // json_parameter config. A still-zero id shows a toast, while a parse exception is only
        // printed and leaves the id 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPlateId = arguments.getInt(PLATE_ID, 0);
            if (mPlateId == 0) {
                String jsonConfig = arguments.getString("json_parameter");
                try {
                    ServiceConfigResp servicesConfigInfo = new Gson().fromJson(jsonConfig, ServiceConfigResp.class);
                    if (servicesConfigInfo != null) {
                        mPlateId = Integer.parseInt(servicesConfigInfo.plantId);
                    }
                    if (mPlateId == 0 || servicesConfigInfo == null) {
                        ToastUtil.showToast("参数错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //判断是否打开悬浮小窗口
        String tmBaseConfigString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        final ServiceConfigResp servicesConfigInfo = new Gson().fromJson(tmBaseConfigString, ServiceConfigResp.class);
        try {
            //标识，打开收起浮动窗口
            if (!TextUtils.isEmpty(servicesConfigInfo.video_float_play))
                ServerConfig.openFloatPlayer = Integer.parseInt(servicesConfigInfo.video_float_play) == 1;

            if (!TextUtils.isEmpty(servicesConfigInfo.video_full_screen))
                ServerConfig.openFullScreenPlayer = Integer.parseInt(servicesConfigInfo.video_full_screen) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The refresh layout and the adapter must exist before loadLazyData calls autoRefresh and
        // before onResume or the music callbacks touch mAdapter.
        initRefreshAndLoad(getContext());
        initRecyclerView();
        // initialize has to run before getInstance is used for registration.
        MusicPlayer.initialize(getActivity());
        MusicPlayer.getInstance().registerMusicChangeListener(this);
        MusicPlayer.getInstance().registerStatusChangeListener(this);
        initLocation();
    }

    /**
     * 监听登陆成功回调
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            // The user id sent with the request depends on the login, so the first page is fetched
            // again.
            getFirstData();
        }

        @Override
        public void onLogout() {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
        // With the full-screen switch on, every bound card is rebound when the fragment returns.
        if (mAdapter != null && mAdapter.getItems().size() > 0 && ServerConfig.openFullScreenPlayer) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Playback keeps running while a floating window exists.
        if (FloatWindow.get() == null)
            GSYVideoManager.onPause();
        PlayerOrientationManager.getInstance().disableOtherState();
        // Clears the orientation listener of each attached list or card player; findViewByPosition
        // returns null for rows that are not laid out, and items of type 2 are skipped.
        if (mAdapter != null && mAdapter.getItems().size() > 0 && ServerConfig.openFullScreenPlayer) {
            List items = mAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) items.get(i);
                    if (videoItem.getType() != 2) {
                        if ("list".equals(videoItem.style) || "card".equals(videoItem.style)) {
                            View view = mLayoutManager.findViewByPosition(i);
                            if (view != null) {
                                FcPlayer player = view.findViewById(R.id.list_player);
                                if (player != null) {
                                    player.mOrientationEventListener = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing the requests first stops their callbacks from updating a list whose view is
        // gone; the root view itself is kept for reuse.
        mDisposables.clear();
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    /**
     * Returns true when the back press was used to leave a full-screen player.
     */
    @Override
    public boolean onKeyBack() {
        // 全屏状态响应back键
        return GSYVideoManager.backFromWindowFull(getContext());
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);//加载完成时滚动列表显示新的内容
        mRefreshLayout.setDisableContentWhenRefresh(false);//是否在刷新的时候禁止列表的操作
        mRefreshLayout.setDisableContentWhenLoading(false);//是否在加载的时候禁止列表的操作
        // Pull-down reloads page one; the footer, including auto load-more near the end, appends
        // the next page.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set when the playing card left the visible range while in full screen, so the first
            // scroll after leaving full screen does not release it. The next out-of-range scroll
            // does release it.
            boolean isFull;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Image loading is paused while the list moves; every state change also tries
                    // auto-play.
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                setAutoPlay();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stores the visible range that setAutoPlay iterates.
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    int position = GSYVideoManager.instance().getPlayPosition();
                    // Only a player tagged by the video card binder is released when its position
                    // leaves the visible range.
                    if (GSYVideoManager.instance().getPlayTag().equals(VideoCardViewBinder.TAG) && (position < firstVisibleItem || position > lastVisibleItem)) {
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
        mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Example: a "small" item returns 3 and a "video_zj" item returns 2. Titles,
                // plates and other styles return 6, and so does an empty list.
                List items = mAdapter.getItems();
                if (items.isEmpty()) {
                    return SPAN_COUNT;
                } else if (items.get(i) instanceof VideoItem) {
                    VideoItem item = (VideoItem) items.get(i);
                    if ("small".equals(item.style)) {
                        return 3;
                    }
                    if ("video_zj".equals(item.style)) {
                        return 2;
                    }
                }
                return SPAN_COUNT;
            }
        });
        mAdapter = new MultiTypeAdapter();
        VideoUtils.registerTitle(mAdapter);
        VideoUtils.registerPlate(mAdapter);
        // This fragment is passed in as the audio-card listener, so taps reach OnAudioListener.
        VideoUtils.registerItem(mAdapter, this);
        bannerSpace = new NewsRectBannerSpace(getActivity());
        mRecyclerView.addItemDecoration(bannerSpace);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Starts the first list or card player found in the visible range and stops there, so one call
     * starts at most one player.
     */
    private void setAutoPlay() {
        //非设置页情况下没打开自动播放
        if (!AppInfoUtils.getVideoAutoPlay(getActivity())) return;

        if (lastVisibleItem == 0) {
            // Before any scroll, lastVisibleItem is still 0. It is replaced by the item count
            // capped at 3, so 10 items check positions 0 to 2, and the upper bound is exclusive.
            lastVisibleItem = mAdapter.getItemCount() > 3 ? 3 : mAdapter.getItemCount();
        }

        for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
            List items = mAdapter.getItems();
            if (items.isEmpty()) {
                return;
            } else if (items.get(i) instanceof VideoItem) {
                VideoItem item = (VideoItem) items.get(i);
                // Type 2 items are left out, the same rule onPause uses.
                if (("list".equals(item.style) || "card".equals(item.style)) && item.getType() != 2) {
                    View view = mLayoutManager.findViewByPosition(i);
                    if (view != null) {
                        FcPlayer player = view.findViewById(R.id.list_player);
                        player.startPlayLogic();
                        return;
                    }
                }
            }
        }
    }


    /**
     * Runs on the io scheduler inside getFirstData's map and turns the plates into one flat item
     * list. An empty or unusable result returns an empty list, which clears the adapter.
     */
    private Items handleSrc(VideoPlateResult videoPlateRes) {
        Items items = new Items();
        if (videoPlateRes != null && videoPlateRes.videoPlateList != null && !videoPlateRes.videoPlateList.isEmpty() && videoPlateRes.videoPlateList.get(0) != null && videoPlateRes.videoPlateList.get(0).videoItemList != null) {
            // Index of the last plate: 3 plates give 2 and 1 plate gives 0. Its plate id and limit
            // drive loadMore.
            int num = videoPlateRes.videoPlateList.size() > 1 ? videoPlateRes.videoPlateList.size() - 1 : 0;
            morePlateId = videoPlateRes.videoPlateList.get(num).plateId;
            try {
                PAGE_SIZE = Integer.parseInt(videoPlateRes.videoPlateList.get(num).templateConf.limit);
                if (PAGE_SIZE < 1) {
                    Log.e(TAG, "配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "配置的加载更多页数错误");
            }
            for (VideoPlateResult.VideoPlate videoPlateList : videoPlateRes.videoPlateList) {
                // Overwritten for each plate, so after the loop it holds the last plate's style.
                mMoreStyle = videoPlateList.templateConf.style;
                // A plate with showTitle 1 gets a header row: background 1 for card or list
                // plates, 2 for every other style.
                if (videoPlateList.showTitle == 1) {
                    VideoTitle videoTitle = new VideoTitle(videoPlateList.plateName, videoPlateList.plateId, videoPlateList.icon);
                    if (!"card".equals(mMoreStyle) && !"list".equals(mMoreStyle)) {
                        videoTitle.setBg(2);
                    } else {
                        videoTitle.setBg(1);
                    }
                    videoTitle.setType("video");
                    videoTitle.setBackColor(videoPlateList.backColor);
                    items.add(videoTitle);
                }

                // These three styles add every item of the plate. An item with no style inherits
                // the plate's style, and "small" items are forced to "small" and numbered by their
                // position.
                if ("list".equals(mMoreStyle) || "small".equals(mMoreStyle) || "card".equals(mMoreStyle)) {
                    if ("small".equals(mMoreStyle)) {
                        // Each "small" plate overwrites this counter with its own item count;
                        // loadMore continues from it.
                        mSmallStyleIndex = videoPlateList.videoItemList == null ? 0 : videoPlateList.videoItemList.size();
                    }
                    for (int i = 0; videoPlateList.videoItemList != null && i < videoPlateList.videoItemList.size(); i++) {
                        VideoItem videoItem = videoPlateList.videoItemList.get(i);
                        if (TextUtils.isEmpty(videoItem.style)) {
                            videoItem.style = mMoreStyle;
                        }
                        if (mMoreStyle.equals("small")) {
                            videoItem.smallIndex = i;
                            videoItem.style = mMoreStyle;
                        }
                        items.add(videoItem);
                    }
                } else if ("video_zj".equals(mMoreStyle)) {
                    //宫格样式
                    if (videoPlateList.showLine > 0) {
                        // Grid plates show at most three items per line: showLine 2 with 10 items
                        // shows 6, with 4 items shows 4.
                        int showInCount = videoPlateList.showLine * 3 <= videoPlateList.videoItemList.size() ? videoPlateList.showLine * 3 : videoPlateList.videoItemList.size();
                        for (int i = 0; i < showInCount; i++) {
                            VideoItem videoItem = videoPlateList.videoItemList.get(i);
                            if(TextUtils.isEmpty(videoItem.style)){
                                videoItem.style=mMoreStyle;
                            }
                            videoItem.smallIndex = i;
                            items.add(videoItem);
                        }
                    }
                } else if ("video_list".equals(mMoreStyle)) {
                    //相关列表样式
                    if (videoPlateList.showLine > 0) {
                        // List plates show one item per line, capped by the item count.
                        int showInCount = videoPlateList.showLine <= videoPlateList.videoItemList.size() ? videoPlateList.showLine : videoPlateList.videoItemList.size();
                        for (int i = 0; i < showInCount; i++) {
                            VideoItem videoItem = videoPlateList.videoItemList.get(i);
                            if(TextUtils.isEmpty(videoItem.style)){
                                videoItem.style=mMoreStyle;
                            }
                            videoItem.smallIndex = i;
                            items.add(videoItem);
                        }
                    }
                } else if ("banner".equals(mMoreStyle) || "horizontal".equals(mMoreStyle)|| "video_bigimg".equals(mMoreStyle)) {
                    items.add(videoPlateList);
                }
            }
        } else {
            // Posted to the view because this method runs off the main thread.
            mRefreshLayout.post(() -> mRefreshLayout.finishLoadMoreWithNoMoreData());
        }
        return items;
    }

    /**
     * Appends one page from morePlateId to the adapter's list in place, forcing mMoreStyle on each
     * item.
     */
    private void loadMore() {
        Integer userId = getUserId();
        Disposable disposable = Api.getInstance()
                .service
                .getVideoMoreList(morePlateId, mPage, PAGE_SIZE, userId, QUERY_STATE, areaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res.page != null && res.page.list != null) {
                        Items items = (Items) mAdapter.getItems();
                        for (int i = 0; i < res.page.list.size(); i++) {
                            VideoItem videoItem = res.page.list.get(i);
                            if (mMoreStyle.equals("small")) {
                                // Example: with mSmallStyleIndex 4 and 10 returned items, indices
                                // 4 to 13 are used and the counter becomes 14.
                                videoItem.smallIndex = i + mSmallStyleIndex;
                            }
                            videoItem.style = mMoreStyle;
                            items.add(videoItem);
                        }
                        if (mMoreStyle.equals("small")) {
                            mSmallStyleIndex = mSmallStyleIndex + res.page.list.size();
                        }
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                        // mPage already points to the next page: with totalPage 3, loading page 3
                        // makes it 4, which ends load-more.
                        if (mPage > res.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // A response without a page list counts as a failed load.
                        mRefreshLayout.finishLoadMore(false);
                    }
                }, s -> {
                    s.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * Replaces all items with page one; handleSrc runs before observeOn, so the flattening happens
     * on the io thread.
     */
    private void getFirstData() {
        Integer userId = getUserId();
        Disposable disposable = Api.getInstance().service.getVideoFirstList(mPlateId, userId, QUERY_STATE, areaCode)
                .subscribeOn(Schedulers.io())
                .map(this::handleSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mPage = 2;
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, s -> {
                    s.printStackTrace();
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * Null when no user is saved or the member id is 0.
     */
    @Nullable
    private Integer getUserId() {
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        return (user != null && user.getMember_id() != 0) ? user.getMember_id() : null;
    }

    /**
     * 初始化定位，结果写入areaCode
     */
    private void initLocation() {
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //解析定位结果，
                        String province = aMapLocation.getAdCode();
                        areaCode = province;
                    } else {
                        areaCode = "0";
                    }
                } else {
                    areaCode = "0";
                }
            }
        };
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置为true表示只定位一次
        mLocationOption.setOnceLocation(true);

        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }


    /**
     * Builds a playlist from every VideoItem in list order. Titles and plate rows are skipped, so
     * index counts VideoItems only: with [title, A, B, plate, C], tapping C gives index 2.
     */
    @Override
    public void OnAudioListener(VideoItem item, AudioView audioView) {
        if (!MusicPlayer.isInitialize()) {
            MusicPlayer.initialize(getActivity());
        }
        List<Music> musicList = new ArrayList<>();
        Items items = (Items) mAdapter.getItems();
        int index = 0;
        int itemIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) items.get(i);
                // Matches by video id; if ids repeat, the last match wins.
                if (videoItem.getVideo_id() == item.getVideo_id()) {
                    index = itemIndex;
                }
                itemIndex++;
                Music music = new Music();
                music.setUrl(videoItem.getVideo_src());
                music.setMusicId(String.valueOf(videoItem.getVideo_id()));
                music.setTitle(videoItem.getVideo_title());
                music.setThumbnail(videoItem.getThumbnail());
                music.setSummary(videoItem.getVideo_title());
                musicList.add(music);
            }
        }
        // The playlist is replaced only when the player's current list lacks some of these
        // entries.
        if (!MusicPlayer.getInstance().getMusicList().containsAll(musicList)) {

            MusicPlayer.getInstance().setMusicList("video_" + mPlateId, musicList);
        }
        // If anything is playing, the tap pauses it instead of switching tracks; otherwise
        // playback starts at the tapped item.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        } else {
            MusicPlayer.getInstance().play(index);
        }
    }

    @Override
    public void onMusicChange(int playPosition, int totalNum) {
        if (!MusicPlayer.isInitialize()) return;
        if (("video_" + mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChange(int playStatus) {
        if (!MusicPlayer.isInitialize()) return;
        if (("video_" + mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
            switch (playStatus) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                case 4:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
            }
        }
    }
}

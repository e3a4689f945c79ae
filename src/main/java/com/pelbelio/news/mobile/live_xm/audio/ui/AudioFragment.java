/*
 * Shows one audio plate as a three-column grid with pull-to-refresh and load-more, and plays its
 * entries through the shared MusicPlayer. A refresh fetches the first list, and handleSrc flattens
 * its plates into title rows, item rows and whole-plate rows. It also records the last plate's id,
 * page size and style, which loadMore uses to append later pages starting at page 2. Tapping an
 * item builds a Music list from every VideoItem in the adapter and either pauses or plays. Player
 * callbacks redraw the list only when the player's list id is "audio_" plus this plate id. The
 * root view is kept when the view is recreated, so setup runs once and the player listeners are
 * registered again each time.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.pelbelio.news.mobile.live_xm.view.NewsRectBannerSpace;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class AudioFragment extends LazyFragment implements AudioCardViewBinder.AudioCardListener, BaseMusicPlayer.OnMusicChangeListener, BaseMusicPlayer.OnStatusChangeListener {
    private RecyclerView mRecyclerView;
    /**
     * Plate id for the first-page request and for the player list id "audio_" + id. It is read
     * from the arguments, or, when that argument is 0, parsed from the plantId field of the
     * json_parameter config.
     */
    private int mPlateId;
    private static final int SPAN_COUNT = 3;
    private SmartRefreshLayout mRefreshLayout;
    private MultiTypeAdapter mAdapter;
    private Disposables mDisposables = new Disposables();
    private View rootView;
    private static final String PLATE_ID = "plate_id";
    /**
     * Plate id for load-more requests. It is -1 until handleSrc copies it from the last plate of a
     * first-page result.
     */
    private int morePlateId = -1;
    /**
     * Load-more page size, replaced by the last plate's configured limit.
     */
    private int PAGE_SIZE = 10;
    /**
     * Next page to request. The first list already covers page 1, so paging starts at 2.
     */
    private int mPage = 2;
    /**
     * 控制只加载一次数据
     */
    private boolean needBuild;
    /**
     * Style of the last plate handled by handleSrc. loadMore stamps it on every appended item.
     */
    private String mMoreStyle;
    /**
     * Running position given to appended "video_zj" items so their smallIndex continues after the
     * first page. For example, showLine 2 gives 6 items numbered 0..5; a page of 10 more is
     * numbered 6..15, and the counter becomes 16.
     */
    private int mSmallStyleIndex;
    private List<VideoItem> videoItemList = new ArrayList<>();
    /**
     * Query state value sent with both list requests.
     */
    private static final int QUERY_STATE = 0x01;

    @Override
    protected void loadLazyData() {
        // && binds tighter than ||, so a refresh runs when the view was just built, or when an
        // existing adapter has no items.
        if (needBuild || mAdapter != null && mAdapter.getItemCount() <= 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // needBuild is true only when the root view is first inflated. Later calls return the same
        // view, and onViewCreated then skips setup.
        needBuild = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragement_list_video_layout, container, false);
        }
        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A reused root view already has its refresh layout and adapter, and setting them up
        // again would duplicate them. Its player listeners were removed in onDestroyView, so they
        // are registered again.
        if (!needBuild) {
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            MusicPlayer.getInstance().registerStatusChangeListener(this);
            return;
        }
        // The inflated root is itself the SmartRefreshLayout.
        mRefreshLayout = (SmartRefreshLayout) view;
        mRecyclerView = view.findViewById(R.id.recycle_view);
        initRefreshAndLoad(getContext());
        initRecyclerView();
        // Player listeners are registered here and removed in onDestroyView. When the root view
        // is reused, they are registered again above.
        MusicPlayer.initialize(getActivity());
        MusicPlayer.getInstance().registerMusicChangeListener(this);
        MusicPlayer.getInstance().registerStatusChangeListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPlateId = arguments.getInt(PLATE_ID, 0);
            // A parse failure in the JSON or in plantId is printed and leaves mPlateId at 0.
            if (mPlateId == 0) {
                String js = arguments.getString("json_parameter");
                try {
                    ServiceConfigResp serviceConfigResp = new Gson().fromJson(js, ServiceConfigResp.class);
                    if (serviceConfigResp != null) {
                        mPlateId = Integer.parseInt(serviceConfigResp.plantId);
                    }
                    if (mPlateId == 0 || serviceConfigResp == null) {
                        ToastUtil.showToast("参数错误");
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        // Reaching the list end starts loading automatically, and the content scrolls to show what
        // was just loaded.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        //是否在刷新的时候禁止列表的操作 默认true
        mRefreshLayout.setDisableContentWhenRefresh(false);
        //是否在加载的时候禁止列表的操作 默认true
        mRefreshLayout.setDisableContentWhenLoading(false);
        // Pulling down reloads the first list; pulling up or reaching the end fetches the next
        // page.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());

    }

    private void loadMore() {
        Integer userId = getUserId();
        // userId is null when no member is stored, and the request then goes out without a user.
        Disposable disposable = Api.getInstance().service.getVideoMoreList(morePlateId, mPage, PAGE_SIZE, userId, QUERY_STATE, "0")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
                    // A response without a page list fails this load without advancing mPage, so
                    // the next attempt asks for the same page.
                    if (res.page == null || res.page.list == null) {
                        mRefreshLayout.finishLoadMore(false);
                        return;
                    }
                    // New items are appended to the adapter's own list in place.
                    Items items = (Items) mAdapter.getItems();
                    for (int i = 0; i < res.page.list.size(); i++) {
                        VideoItem item = res.page.list.get(i);
                        if (mMoreStyle.equals("video_zj")) {
                            item.smallIndex = mSmallStyleIndex + i;
                        }
                        item.style = mMoreStyle;
                        items.add(item);
                    }

                    if (mMoreStyle.equals("video_zj")) {
                        mSmallStyleIndex += res.page.list.size();
                    }
                    mAdapter.notifyDataSetChanged();
                    // For example, with totalPage 3, loading page 2 makes mPage 3 and more pages
                    // are still allowed. Loading page 3 makes mPage 4, which is above 3, so
                    // load-more ends with no more data.
                    mPage++;
                    if (mPage > res.page.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore(300);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        // Tracked so onDetach can dispose the request.
        mDisposables.add(disposable);
    }


    private void getFirstData() {
        //获取首页数据
        Integer userId = getUserId();
        // handleSrc runs on the io scheduler before results switch to the main thread.
        Disposable disposable = Api.getInstance().service.getVideoFirstList(mPlateId, userId, QUERY_STATE, "0").subscribeOn(Schedulers.io())
                .map(this::handleSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // A refresh resets paging to page 2, and mSmallStyleIndex is reset when a
                    // "small" or "video_zj" plate is present.
                    mPage = 2;
                    // A refresh replaces the whole list rather than appending.
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * Runs on the io scheduler inside map(). finishLoadMoreWithNoMoreData is posted to the main
     * thread.
     */
    private Items handleSrc(VideoPlateResult res) {
        Items items = new Items();
        if (res == null || res.videoPlateList == null || res.videoPlateList.isEmpty() || res.videoPlateList.get(0) == null
                || res.videoPlateList.get(0).videoItemList == null) {
            // An empty or incomplete result yields an empty list and marks load-more as finished;
            // the post moves that UI call onto the main thread.
            mRefreshLayout.post(() -> mRefreshLayout.finishLoadMoreWithNoMoreData());
            return items;
        }
        int index = 0;
        // Only the last plate drives load-more. With three plates, index 2 supplies morePlateId
        // and the page size, and the loop below also leaves its style in mMoreStyle.
        if (res.videoPlateList.size() > 1) {
            index = res.videoPlateList.size() - 1;
        }
        VideoPlateResult.VideoPlate videoPlate = res.videoPlateList.get(index);
        morePlateId = videoPlate.plateId;
        try {
            // PAGE_SIZE belongs to this fragment instance. An unparsable limit keeps the previous
            // value, and values below 1 fall back to 10.
            PAGE_SIZE = Integer.parseInt(videoPlate.templateConf.limit);
            if (PAGE_SIZE < 1) {
                Log.e("info", "配置的加载更多页数小于1");
                PAGE_SIZE = 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("info", "配置的加载更多页数错误");
        }

        // Each plate adds an optional title row, then rows according to its style. Any other style
        // adds no rows but still updates mMoreStyle.
        for (VideoPlateResult.VideoPlate videoRowsBean : res.videoPlateList) {
            mMoreStyle = videoRowsBean.templateConf.style;

            if (videoRowsBean.showTitle == 1) {
                VideoTitle title = new VideoTitle(videoRowsBean.plateName, videoRowsBean.plateId, videoRowsBean.icon);
                // Card and list titles get background 1; every other style gets background 2.
                if ("card".equals(mMoreStyle) || "list".equals(mMoreStyle)) {
                    title.setBg(1);
                } else {
                    title.setBg(2);
                }
                title.setType("audio");
                title.setBackColor(videoRowsBean.backColor);
                items.add(title);
            }

            if ("list".equals(mMoreStyle) || "small".equals(mMoreStyle) || "card".equals(mMoreStyle)) {
                if ("small".equals(mMoreStyle)) {
                    // For "small", the counter is set to the plate's item count.
                    mSmallStyleIndex = videoRowsBean.videoItemList == null ? 0 : videoRowsBean.videoItemList.size();
                }

                for (int i = 0; videoRowsBean.videoItemList != null && i < videoRowsBean.videoItemList.size(); i++) {
                    VideoItem videoItem = videoRowsBean.videoItemList.get(i);

                    // For list and card, an item keeps a style it already has. "small" always
                    // overrides the style and numbers items from 0.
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
                // For example, showLine 2 with 8 items shows min(2 * 3, 8) = 6 items, each one
                // grid cell wide, while 4 items would all show. A showLine of 0 or less adds no
                // items and leaves the counter at 0.
                mSmallStyleIndex = 0;
                if (videoRowsBean.showLine > 0) {
                    int showLine = Integer.MAX_VALUE;
                    if (videoRowsBean.showLine * SPAN_COUNT <= videoRowsBean.videoItemList.size()) {
                        showLine = videoRowsBean.showLine * SPAN_COUNT;
                    } else {

                        showLine = videoRowsBean.videoItemList.size();

                    }
                    mSmallStyleIndex = showLine;
                    for (int i = 0; i < showLine; i++) {
                        VideoItem videoItem = videoRowsBean.videoItemList.get(i);
                        if (TextUtils.isEmpty(videoItem.style)) {
                            videoItem.style = mMoreStyle;
                        }
                        videoItem.smallIndex = i;
                        items.add(videoItem);
                    }
                }
            } else if ("video_list".equals(mMoreStyle)) {
                // The cap here is showLine items, not rows times SPAN_COUNT: showLine 2 with 5
                // items shows 2.
                if (videoRowsBean.showLine > 0) {
                    int showLine = Integer.MAX_VALUE;
                    if (videoRowsBean.showLine <= videoRowsBean.videoItemList.size()) {
                        showLine = videoRowsBean.showLine;
                    } else {

                        showLine = videoRowsBean.videoItemList.size();

                    }
                    for (int i = 0; i < showLine; i++) {
                        VideoItem videoItem = videoRowsBean.videoItemList.get(i);
                        if (TextUtils.isEmpty(videoItem.style)) {
                            videoItem.style = mMoreStyle;
                        }
                        videoItem.smallIndex = i;
                        items.add(videoItem);
                    }
                }
            } else if ("banner".equals(mMoreStyle) || "horizontal".equals(mMoreStyle) || "video_bigimg".equals(mMoreStyle)) {
                // These styles add the whole plate as a single adapter row.
                items.add(videoRowsBean);
            }
        }

        return items;
    }

    @Nullable
    private Integer getUserId() {
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        Integer userId = null;
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        return userId;
    }

    private void initRecyclerView() {
//滑动暂停 加载图片
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }

            }

        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // "video_zj" items take one of the three columns, so three fit in a row. Every other row
        // spans the full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                List items = mAdapter.getItems();
                if (!items.isEmpty() && items.get(position) instanceof VideoItem) {
                    VideoItem item = (VideoItem) items.get(position);
                    if (item.style.equals("video_zj")) {
                        return 1;
                    }
                }
                return 3;
            }
        });
        mAdapter = new MultiTypeAdapter();
        // The item binder reports taps back to this fragment through OnAudioListener.
        VideoUtils.registerTitle(mAdapter);
        VideoUtils.registerPlate(mAdapter);
        VideoUtils.registerItem(mAdapter, this);
        NewsRectBannerSpace decoration = new NewsRectBannerSpace(getActivity());
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDetach() {
        // Pending list requests are disposed when the fragment detaches.
        mDisposables.clear();
        super.onDetach();
    }

    @Override
    public void OnAudioListener(VideoItem item, AudioView playView) {
        if (!MusicPlayer.isInitialize()) {
            MusicPlayer.initialize(getActivity());
        }

        // The playlist holds every VideoItem in adapter order, skipping titles and plates. For
        // example, adapter rows [title, A, B, title, C] with a tap on C give the list [A, B, C]
        // and playIndex 2.
        List<Music> list = new ArrayList<>();
        int playIndex = 0;
        Items items = (Items) mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoItem) {
                VideoItem itemPlate = (VideoItem) items.get(i);
                if (itemPlate.getVideo_id() == item.getVideo_id()) {
                    // position within the music list, not the adapter
                    playIndex = list.size();

                }
                Music music = new Music();
                music.setUrl(itemPlate.getVideo_src());
                music.setMusicId(String.valueOf(itemPlate.getVideo_id()));
                music.setTitle(itemPlate.getVideo_title());
                music.setThumbnail(itemPlate.getThumbnail());
                music.setSummary(itemPlate.getVideo_title());

                list.add(music);
            }
        }
        // The player's list is replaced only when containsAll reports that it lacks some of these
        // entries, so a repeat tap keeps the current playlist.
        if (!(MusicPlayer.getInstance().getMusicList().containsAll(list))) {
            MusicPlayer.getInstance().setMusicList("audio_" + mPlateId, list);
        }
        // A tap while anything is playing pauses, whichever item was tapped; otherwise playback
        // starts at the tapped item.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        } else {
            MusicPlayer.getInstance().play(playIndex);
        }

    }

    @Override
    public void onDestroyView() {
        // This is paired with the registration in onViewCreated, which runs again when the root
        // view is reused.
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onMusicChange(int musicListSize, int dtarckropIndex) {
        if (!MusicPlayer.isInitialize()) {
            return;
        }
        String pdata = "audio_" + mPlateId;
        if (pdata.equals(MusicPlayer.getInstance().getMusicListId())) {

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChange(int statusType) {
        if (!MusicPlayer.isInitialize()) {
            return;
        }
        String pdata = "audio_" + mPlateId;
        if (pdata.equals(MusicPlayer.getInstance().getMusicListId())) {
            // Status values 1, 2 and 4 redraw the list; any other value is ignored.
            switch (statusType) {
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                case 4:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

}

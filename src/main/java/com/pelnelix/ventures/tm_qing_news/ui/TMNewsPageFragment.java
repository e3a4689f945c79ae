/*
 * Shows one news plate, picked by the plate_id argument, as a paged, mixed-layout list with inline
 * video. A pull to refresh starts a location lookup, then checks the plate's authorize code with
 * the server; only a 200 or 201 reply goes on to fetch the first page. handleSrc and handlePlates
 * flatten that reply into title rows, single information rows and whole plates. The last plate's
 * id, style, extend style and limit are kept, and loadMore pages through that plate from page 2
 * onward. If the code is rejected, the list is cleared and AuthCodeDialog asks for a new code.
 * Scrolling pauses image loading, releases a video that has left the screen and can auto-start the
 * next visible video.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsNavigateCallback;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.AuthCodeUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.lbs.LbsHelper;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationExtend;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.AuthCodeDialog;
import com.pelnelix.ventures.tm_qing_news.widget.NewsItemPlayer;
import com.pelnelix.ventures.tm_qing_news.widget.NewsRectBannerSpace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 资讯的页面相关
 */
public class TMNewsPageFragment extends LazyFragment {

    /**
     * Inflated layout kept for the fragment's lifetime, so a recreated view reuses it instead of
     * inflating again.
     */
    private View rootView;
    /**
     * True only when onCreateView has just inflated rootView; it gates the one-time setup in
     * onViewCreated and a refresh in loadLazyData.
     */
    private boolean needBuild;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private int plateId;
    private int userId;
    /**
     * Range of visible adapter positions, updated in onScrolled; both stay 0 until the first
     * scroll, a case the back key handler and setAutoPlay treat specially.
     */
    private int firstVisibleItem, lastVisibleItem;
    private GridLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    private Disposables disposables;
    /**
     * Next page for loadMore; the first page comes from getIndexList, so paging starts at 2 and
     * each successful refresh resets it to 2.
     */
    private int mPage;
    /**
     * Code last accepted for this plate, seeded from AuthCodeUtils and replaced in checkAuth when
     * the server answers 200.
     */
    private String authorizeCode;
    /**
     * Set when the auth dialog is asked for and cleared when it is dismissed; while set, becoming
     * visible starts a new refresh.
     */
    private boolean dialogCancel;
    private AuthCodeDialog dialog;
    // 加载更多的相关数据
    private String morePlateType;
    /**
     * Plate that loadMore pages through, taken from the last plate of the first page; it stays -1
     * until a first page has been handled.
     */
    private int morePlateId;
    private Plates.ExtendStyle moreExtendStyle;
    /**
     * Count of jx_banner items already placed for the load-more plate, so appended items continue
     * posInGroup from there.
     */
    private int moreRectCount;

    /**
     * Static, so an area code found by one location fix is shared by every instance, and later
     * location requests are skipped.
     */
    private static String sAreaCode;
    /**
     * Page size for loadMore, replaced by the last plate's templateConf.limit when that parses to
     * a positive number.
     */
    private int PAGE_SIZE = 10;

    private static final String DEFAULT_AUTHORIZE_CODE = "default";
    /**
     * 60 divides evenly by 1, 2, 3, 4, 5 and 6, so getSpanSize can split a row into equal cells
     * for those counts.
     */
    private static final int SPAN_COUNT = 60;

    public TMNewsPageFragment() {
        disposables = new Disposables();
        mPage = 2;
        morePlateId = -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild)
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A reused rootView already has its listeners, layout manager and adapter, so the setup
        // below must not run twice.
        if (!needBuild)
            return;

        // init some Data & view

        this.refreshLayout = (RefreshLayout) view;
        this.recyclerView = view.findViewById(R.id.recycler_view);

        userId = ServerConfig.getUserId(view.getContext());

        // init data
        Bundle arguments = getArguments();
        if (arguments != null) {
            plateId = arguments.getInt("plate_id");
            // When arguments are present, an empty or missing stored code falls back to
            // DEFAULT_AUTHORIZE_CODE, so checkAuth sends a non-empty value.
            authorizeCode = AuthCodeUtils.getCode(getContext(), plateId);
            authorizeCode = TextUtils.isEmpty(authorizeCode) ? DEFAULT_AUTHORIZE_CODE : authorizeCode;
        }

        initRefreshAndLoad(view.getContext());
        initRecyclerView();

        // The root view takes focus so that it receives key events; the listener below intercepts
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (GSYVideoManager.isFullState(getActivity())) {
                    // Before any scroll, lastVisibleItem is 0, so the scan covers up to the first
                    // five positions instead; e.g. 3 items gives 3, 12 items gives 5.
                    if(lastVisibleItem == 0){
                        lastVisibleItem = adapter.getItemCount()<=5?adapter.getItemCount():5;//5个视频就够
                    }
                    // The first visible NewsItemPlayer found takes the back press to leave
                    // fullscreen; while fullscreen, the key is consumed even when no player is
                    // found.
                    for(int i=firstVisibleItem;i<=lastVisibleItem;i++){
                        View findViewByPosition = layoutManager.findViewByPosition(i);
                        if (findViewByPosition != null) {
                            NewsItemPlayer videoPlayer = findViewByPosition.findViewById(R.id.news_player);
                            if(videoPlayer!=null){
                                videoPlayer.onBackFullscreen();
                                return true;
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * 定位开启
     */
    private void initLocation() {
        // sAreaCode is set only by a successful fix, so once any instance has one, no more
        // location requests are made.
        if (sAreaCode != null)
            return;
        AMapLocationListener locationListener = aMapLocation -> {
            Log.e("TAGTAG","定位回调了");

            // An error code of 0 marks a successful fix; a failed fix leaves sAreaCode null, so
            // the next refresh tries again.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                sAreaCode = aMapLocation.getAdCode();
                // Also copied into ServerConfig.areaCode for readers of that shared field.
                ServerConfig.areaCode = sAreaCode;
            }
        };

        LbsHelper.getInstance().location(getContext(), locationListener);
    }


    @Override
    public void onDestroyView() {
        // Stops location, disposes pending requests so their callbacks don't touch a destroyed
        // view, and releases all video players.
        LbsHelper.getInstance().destroy();
        disposables.clear();
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A plate whose dialog was requested while off-screen, or cancelled, retries the auth
            // check when the user comes back to it.
            if (dialogCancel)
                refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void loadLazyData() {
        // Parsed as needBuild || (adapter != null && empty): refresh on the first lazy load of a
        // fresh view, or whenever the list is empty, e.g. after showDialog cleared it.
        if (needBuild || adapter != null && adapter.getItemCount() <= 0) {
            refreshLayout.autoRefresh();
        }
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));

        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        // The list stays touchable and scrollable while a refresh or load-more is running.
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);


        // A refresh fetches no data directly; it starts location if needed and checks the code,
        // and checkAuth loads the first page on success.
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            initLocation();

            checkAuth(false, authorizeCode);
        });

        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> {

            loadMore();
        });
    }

    private void initRecyclerView() {

        layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Width of a cell in spans out of 60: a jx_banner with row 4 takes 15 spans, so
                // four share a row; three_image takes 20; both live styles take 30; anything else
                // fills the row.
                Items itemSrc = (Items) adapter.getItems();
                Object object = (Object) itemSrc.get(position);
                if (object instanceof Information) {
                    Information info = (Information) object;
                    if ("jx_banner".equals(info.style)) {
                        // Relies on addRectInfoIfNecessary having set informationExtend with a
                        // positive row on every jx_banner item; row defaults to 1.
                        return SPAN_COUNT / info.informationExtend.row;
                    } else if ("three_image".equals(info.style)) {
                        return SPAN_COUNT / 3;
                    } else if ("live_horizontally".equals(info.style)) {
                        return SPAN_COUNT / 2;
                    } else if ("live_vertical".equals(info.style)) {
                        return SPAN_COUNT / 2;
                    } else {
                        return SPAN_COUNT;
                    }
                } else
                    return SPAN_COUNT;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiTypeAdapter();
        CommonUtils.registerAll(adapter);
        // Item spacing comes from NewsRectBannerSpace, added before the adapter is attached.
        recyclerView.addItemDecoration(new NewsRectBannerSpace(getContext()));
        recyclerView.setAdapter(adapter);
        // 播放器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers that the playing item left the screen while fullscreen, so the first
            // off-screen scroll after leaving fullscreen does not release the video.
            boolean isFull;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests are paused while the list moves and resumed once it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                // Called on every scroll state change, including each transition to idle.
                setAutoPlay();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // A play position of 0 or more means some list player is active; only players
                // tagged with BaseVideoViewHolder.TAG are managed here.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().getPlayTag().equals(BaseVideoViewHolder.TAG)) {

                        // Release happens only when the playing position is outside the visible
                        // range and the player is not fullscreen; a fullscreen case sets isFull
                        // instead, which skips one later release.
                        if (position < firstVisibleItem || position > lastVisibleItem) {
                            //滑出可见范围且非全屏时释放视频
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
            }
        });
    }

    private void setAutoPlay() {
        // Autoplay follows the user setting from AppInfoUtils; when it is off, nothing is started.
        if (!AppInfoUtils.getVideoAutoPlay(getActivity()))
            return;
        // Same fallback as the back key handler: before the first scroll, up to the first five
        // positions are considered.
        if(lastVisibleItem == 0){
            lastVisibleItem = adapter.getItemCount()<=5?adapter.getItemCount():5;//5个视频就够
        }
        // The upper bound is exclusive here. The first fcvideo item of type 0 whose player is not
        // already playing is started, then the loop stops.
        for(int i=firstVisibleItem;i<lastVisibleItem;i++){
            List items = adapter.getItems();
            if (!items.isEmpty() && items.get(i) instanceof Information) {
                Information informationDataBean = (Information) items.get(i);
                if (informationDataBean != null && informationDataBean.type == 0 && "fcvideo".equals(informationDataBean.moduleName)) {
                    View findViewByPosition = layoutManager.findViewByPosition(i);
                    if(findViewByPosition!=null){
                        NewsItemPlayer videoPlayer = findViewByPosition.findViewById(R.id.news_player);
                        if( videoPlayer!= null && videoPlayer.getCurrentState()!=NewsItemPlayer.CURRENT_STATE_PLAYING ){
                            videoPlayer.startAuto();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs in map after observeOn(mainThread), so touching refreshLayout here is allowed. An empty
     * plate list ends loading with no more data. A null reply or plate list fails the refresh;
     * both cases return empty Items.
     */
    private Items handleSrc(Plates src) {

        Items items = new Items();

        if (src != null && src.plateList != null) {

            if (src.plateList.isEmpty()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                return items;
            }

            // 最后一个板块用于加载更多
            int len = src.plateList.size();
            // The last plate, or the only one, is the one loadMore continues; e.g. 4 plates gives
            // index 3, 1 plate gives index 0.
            int pos = len > 1 ? len - 1 : 0;
            Plates.Plate lastPlate = src.plateList.get(pos);
            morePlateId = lastPlate.plateId;
            morePlateType = lastPlate.templateConf.style;
            moreExtendStyle = lastPlate.extendStyle;
            if ("jx_banner".equals(morePlateType))
                moreRectCount = lastPlate.serviceLists == null ? 0 : lastPlate.serviceLists.size();

            try {
                // A non-numeric limit keeps the previous value.
                PAGE_SIZE = Integer.parseInt(lastPlate.templateConf.limit);
                // Zero or negative limits fall back to 10; a non-numeric limit is caught below and
                // leaves the previous size.
                if (PAGE_SIZE < 1) {
                    Logger.e("配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("配置的加载更多页数错误");
            }
            handlePlates(src, items);
        } else {

            refreshLayout.finishRefresh(false);
        }
        return items;
    }

    /**
     * Only recommend_matrix plates and plates with service items are shown. Each gets an optional
     * header, then either one row per service item for list-like styles or the plate itself as one
     * item.
     */
    private void handlePlates(Plates src, Items items) {
        for (int i = 0, size = src.plateList.size(); i < size; i++) {
            Plates.Plate plate = src.plateList.get(i);

            String plateStyle = plate.templateConf.style;

            if (("recommend_matrix".equals(plateStyle) || (plate.serviceLists != null && !plate.serviceLists.isEmpty()))) {
                // 标题
                if (plate.isShowHeader == 1) {
                    // news_banner2 plates never get a header; news_service styles get a
                    // DiscoverTitle, every other style a NewsTitle.
                    if (!"news_banner2".equals(plateStyle)) {
                        if (plateStyle.contains("news_service")) {
                            DiscoverTitle title = new DiscoverTitle();
                            title.typeName = plate.plateName;
                            // A style such as news_service3 splits into an empty string and 3,
                            // giving type 3; other shapes leave type unset.
                            String[] split = plateStyle.split("news_service");
                            if (split.length == 2)
                                title.type = Integer.parseInt(split[1]);
                            title.plateId = plate.plateId;
                            title.style = plateStyle;
                            if (plate.extendStyle != null) {
                                title.jxRow = plate.extendStyle.row;
                                title.jxWH = plate.extendStyle.widthHeight;
                            }
                            items.add(title);
                        } else {
                            NewsTitle title = new NewsTitle();
                            title.titleName = plate.plateName;
                            title.plateId = plate.plateId;
                            title.style = plate.templateConf.style;
                            title.backColor = plate.backColor;
                            if (plate.extendStyle != null) {
                                title.jxRow = plate.extendStyle.row;
                                title.jxWH = plate.extendStyle.widthHeight;
                            }
                            items.add(title);
                        }
                    }
                } else {
                    // Headerless jx_banner plates after the first get a NewsDecoration spacer in
                    // front of them.
                    if ("jx_banner".equals(plateStyle) && i > 0) {
                        items.add(new NewsDecoration());
                    }
                }
                // 模块

                if ("jx_banner".equals(plateStyle) || "news_list".equals(plateStyle)
                        || "news_right_img".equals(plateStyle) || "news_big_img".equals(plateStyle)
                        || "news_card".equals(plateStyle) || "three_image".equals(plateStyle)
                        || "live_horizontally".equals(plateStyle)
                        || "live_vertical".equals(plateStyle)) {

                    // Each item takes the plate style when it has none, which getSpanSize depends
                    // on, and gets its index within the plate as posInGroup.
                    for (int j = 0; j < src.plateList.get(i).serviceLists.size(); j++) {
                        Information information = src.plateList.get(i).serviceLists.get(j);
                        if (TextUtils.isEmpty(information.style)) {
                            information.style = plateStyle;
                        }
                        addRectInfoIfNecessary(plateStyle, plate.extendStyle, j, information);
                        items.add(information);
                    }
                } else {
                    // Other styles are added as the whole plate, whose own item view renders all
                    // its service items.
                    items.add(plate);
                }
            }
        }
    }

    /**
     * Attaches grid data for grid styles. jx_banner uses the plate's row and width/height ratio,
     * defaulting to 1 and 1 if missing or unparsable. three_image fixes row 3, both live styles
     * row 2, and other styles get nothing.
     */
    private void addRectInfoIfNecessary(String plateStyle, Plates.ExtendStyle extendStyle, int i, Information information) {
        if ("jx_banner".equals(plateStyle)) {
            int row = 1;
            float width2Height = 1f;
            // If row parses but widthHeight does not, row keeps its parsed value and the ratio
            // stays 1.
            try {
                if (extendStyle != null) {
                    row = Integer.parseInt(extendStyle.row);
                    width2Height = Float.parseFloat(extendStyle.widthHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = i;
            information.informationExtend.row = row;
            information.informationExtend.widthHeight = width2Height;
        } else if ("three_image".equals(plateStyle)) {
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = i;
            information.informationExtend.row = 3;
        } else if ("live_horizontally".equals(plateStyle) || "live_vertical".equals(plateStyle)) {
            information.informationExtend = new InformationExtend();
            information.informationExtend.posInGroup = i;
            information.informationExtend.row = 2;
        }
    }

    private void getFirstData() {
        Disposable disposable = Api.getInstance().service.getIndexList(plateId, userId, sAreaCode, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::handleSrc)
                .subscribe(items -> {
                    // The list is replaced wholesale, and the next loadMore asks for page 2.
                    mPage = 2;
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }, e -> {
                    refreshLayout.finishRefresh(false);
                    e.printStackTrace();
                });

        disposables.add(disposable);
    }

    private void showDialog() {
        // Marked before the visibility check, so an off-screen plate still retries the auth check
        // once it becomes visible.
        dialogCancel = true;

        if (!getUserVisibleHint())
            return;
        // The dialog and its listener are created once and reused on later rejections.
        if (dialog == null) {
            dialog = new AuthCodeDialog(getContext()).setOnAuthCodeListener(new AuthCodeDialog.OnAuthCodeListener() {
                @Override
                public void onAuthCancel() {
                    if (dialog != null)
                        dialog.dismiss();

                    // Cancelling inside a parent that implements TMNewsMainCallback scrolls the
                    // parent to item 0; otherwise a TMNewsNavigateCallback activity is asked to
                    // finish navigation.
                    if (getParentFragment() instanceof TMNewsMainCallback) {
                        TMNewsMainCallback callback = (TMNewsMainCallback) getParentFragment();
                        callback.scrollItem(0, true);
                        refreshLayout.finishRefresh();
                    } else {
                        if (getActivity() instanceof TMNewsNavigateCallback) {
                            TMNewsNavigateCallback navigateCallback = (TMNewsNavigateCallback) getActivity();
                            navigateCallback.finishNavigate();
                        }
                    }
                }

                @Override
                public void onAuthEnsure(String authCode) {
                    checkAuth(true, authCode);
                }
            });
        }
        // The list is emptied so no plate content stays listed behind the dialog; an empty list
        // also lets loadLazyData refresh again later.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    private void dismissDialog() {
        dialogCancel = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Asks the server whether authorizeCode1 opens this plate. manual is true for codes typed into
     * the dialog and only decides whether a 500 failure also shows a toast.
     */
    private void checkAuth(boolean manual, String authorizeCode1) {
        Disposable disposable = Api.getInstance().service.checkAuthorizeCode(plateId, authorizeCode1)

                .subscribeOn(Schedulers.io())
                .map(result -> {
                    if (result != null && result.code == 200) {
                        if (!TextUtils.isEmpty(authorizeCode1)) {
                            if (!TextUtils.equals(authorizeCode, authorizeCode1)) {
                                // 存贮新的 token
                                AuthCodeUtils.saveCode(getContext(), plateId, authorizeCode1);
                            }
                        }

                        authorizeCode = authorizeCode1;
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Only 200 or 201 closes the dialog and loads the first page; other replies
                    // change nothing on screen.
                    if (result != null && (result.code == 200 || result.code == 201)) {
                        dismissDialog();
                        getFirstData();
                    }
                }, e -> {
                    e.printStackTrace();
                    refreshLayout.finishRefresh();
                    int errorCode = NetDataUtil.getErrorCode(e);
                    // Error code 500 is handled as a rejected code and opens the dialog, toasting
                    // the server message only for typed codes; any other error just shows the
                    // message.
                    if (errorCode == 500) {
                        showDialog();
                        if (manual)
                            ToastUtils.showToast(getContext(), NetDataUtil.getMessage(e));
                    } else {
                        ToastUtils.showToast(getContext(), NetDataUtil.getMessage(e));
                    }
                });
        disposables.add(disposable);
    }

    private void loadMore() {
        // Reads the user id afresh, shadowing the field set in onViewCreated.
        int userId = ServerConfig.getUserId(getActivity());
        Disposable disposable = Api.getInstance().service.getInformationList(morePlateId, mPage, userId, PAGE_SIZE, 1, null, sAreaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                    // A null list fails this load without advancing mPage.
                    if (result.page.list == null) {
                        refreshLayout.finishLoadMore(false);
                        return;
                    }
                    // New rows are appended to the adapter's current list rather than replacing
                    // it.
                    Items items = (Items) adapter.getItems();

                    if (!result.page.list.isEmpty()) {
                        if ("jx_banner".equals(morePlateType) || "news_list".equals(morePlateType)
                                || "news_right_img".equals(morePlateType) || "news_big_img".equals(morePlateType)
                                || "news_card".equals(morePlateType) || "three_image".equals(morePlateType) || "live_horizontally".equals(morePlateType)
                                || "live_vertical".equals(morePlateType)) {
                            for (int i = 0; i < result.page.list.size(); i++) {
                                Information information = result.page.list.get(i);
                                if (TextUtils.isEmpty(information.style)) {
                                    information.style = morePlateType;
                                }
                                // For jx_banner, positions continue after the items already
                                // placed; e.g. with 6 shown and a page of 4, they get posInGroup 6
                                // to 9, and moreRectCount becomes 10.
                                int pos = moreRectCount + i;
                                addRectInfoIfNecessary(morePlateType, moreExtendStyle, pos, information);
                                items.add(information);
                            }
                            if ("jx_banner".equals(morePlateType)) {
                                moreRectCount += result.page.list.size();
                            }
                        } else {
                            // Other styles get one synthetic plate holding the whole page, shown
                            // by the plate item view.
                            Plates.Plate pl = new Plates.Plate();
                            pl.serviceLists = result.page.list;
                            pl.templateConf = new Plates.TemplateConf();
                            pl.templateConf.style = morePlateType;
                            pl.extendStyle = moreExtendStyle;
                            items.add(pl);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // mPage advances even for an empty page. With totalPage 3, loading pages 2 and
                    // 3 leaves mPage at 4, which ends loading with no more data.
                    mPage++;
                    if (mPage > result.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore(300);
                    }
                }, e -> {
                    refreshLayout.finishLoadMore(false);
                    e.printStackTrace();
                });

        disposables.add(disposable);

    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
    }

    @Override
    public void onPause() {
        // Players are paused only when ServerConfig.itemPlayerPlaying is set.
        if(ServerConfig.itemPlayerPlaying)
            GSYVideoManager.onPause();
        super.onPause();
    }
}

/*
 * Shows a paged, pull-to-refresh list of live broadcast entries for one plate, with optional
 * banner rows, a per-second countdown that moves upcoming entries to started, and a popup for
 * picking a kind of live post. onViewCreated reads the plate id from the stored base config and
 * calls getConfig. Whether the config request succeeds or fails, getConfig starts the countdown
 * timer, checks the user's live permission to show or hide the button, and triggers an auto
 * refresh. The refresh goes through getFirstData, whose handleSrc flattens the groups and records
 * the last group's template id and page limit; loadMore then pages that template from page 2 and
 * appends to the adapter's items. Request subscriptions go into mDisposables, which onDestroyView
 * clears along with the timer.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.LiveGraphicActivity;
import com.pelbelio.news.mobile.live_xm.LiveHistoryListActivity;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Infos;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.mob.tools.utils.ResHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class Live2SingleFragment extends TMFragment {

    private static final String PLATE_ID = "plate_id";
    /**
     * Not final: handleSrc overwrites it from the server's template limit.
     */
    private int PAGE_SIZE = 10;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private MultiTypeAdapter mAdapter;
    private Disposables mDisposables = new Disposables();

    /**
     * Template id of the last group returned by the latest refresh; loadMore pages this template.
     * It stays -1 until a refresh returns at least one group.
     */
    private long morePlateId = -1;
    /**
     * The refresh response counts as page 1, so paging starts at 2. Every refresh resets it to 2,
     * and every non-empty load-more page increments it.
     */
    private int mPage = 2;
    private Button mLiveBtn;
    private PopupWindow popupWindow;
    //popwindow 显示位置{x,y}
    private int[] windowPos;

    /**
     * Parses each entry's start_time in year-month-day hour:minute:second form into epoch
     * milliseconds for the countdown.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    /**
     * Started after getConfig returns and cancelled in onDestroyView.
     */
    private CountDownTimer timer;
    /**
     * Parsed from livePlantId in the stored base config; a non-numeric value makes parseInt throw
     * NumberFormatException inside onViewCreated.
     */
    private int mPlateId;
    /**
     * Holds a single "domain" entry set to the base URL. It is sent with the permission request
     * and attached to the saved app config.
     */
    private Map<String, Object> header = new HashMap<>();

    private String mMoreStyle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_live2_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VideoUtils.initModule(getContext());

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recycle_view);
        mLiveBtn = view.findViewById(R.id.live_btn);
        // Must be filled before getConfig runs below, because both the config save and the
        // permission request use this map.
        header.put("domain", TMServerConfig.BASE_URL);
        mLiveBtn.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            showPopupWindow();
        });
        // Both the refresh listeners and the adapter must exist before getConfig, since its
        // autoRefresh calls getFirstData, which writes into mAdapter.
        initRefreshAndLoad(getContext());
        initRecyclerView();
        String tMBaseConfigString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        ServiceConfigResp serviceConfigResp = new Gson().fromJson(tMBaseConfigString, ServiceConfigResp.class);
        // Set before getConfig so that the refresh it triggers requests the right plate.
        mPlateId = Integer.parseInt(serviceConfigResp.livePlantId);

        getConfig();
    }


    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause while the list is dragged or flinging and resume once it is
                // idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {

                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MultiTypeAdapter();
        // Both registrations must happen before items are set, because handleSrc mixes VideoTitle
        // banners with the live detail entries in one list.
        VideoUtils.registerLive(mAdapter);
        VideoUtils.registerTitle(mAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80f); //dp
        // With auto load on, reaching the end of the list calls loadMore without a manual pull.
        mRefreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        mRefreshLayout.setDisableContentWhenRefresh(false);//是否在刷新的时候禁止列表的操作
        mRefreshLayout.setDisableContentWhenLoading(false);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Fires both for a manual pull and for the autoRefresh call in getConfig.
                getFirstData();

            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }


    //刷新数据
    private void getFirstData() {
        // handleSrc runs on the io thread after the response arrives. The main thread then
        // replaces all items and resets paging. On error, finishRefresh(false) marks the refresh
        // as failed and the current items stay as they are.
        Disposable disposable = Api2.getService()
                .getPlateIndex(TMServerConfig.BASE_URL, mPlateId)
                .subscribeOn(Schedulers.io())
                .map(this::handleSrc)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
                    mPage = 2;
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }
                , error -> {
                    error.printStackTrace();
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(disposable);
    }

    //处理数据
    private Items handleSrc(List<Live2Infos> datas) {
        Items items = new Items();
        if (datas == null || datas.isEmpty()) {
            // For a null or empty response, an empty list is returned. No-more-data is posted to
            // the layout because this method runs on the io thread, not the UI thread.
            mRefreshLayout.post(mRefreshLayout::finishLoadMoreWithNoMoreData);
        } else {
            // Picks the last group; for example, 3 groups give index 2. A single group gives 0
            // either way.
            int index = datas.size() > 1 ? datas.size() - 1 : 0;
            morePlateId = datas.get(index).template.id;

            try {
                // The last group's limit string sets the load-more page size; for example, "20"
                // gives 20. A value below 1 falls back to 10. A non-numeric value is caught and
                // leaves the previous size in place.
                PAGE_SIZE = Integer.parseInt(datas.get(index).template.templateConf.limit);
                if (PAGE_SIZE < 1) {
                    Log.e("info", "配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("info", "配置的加载更多页数错误");
            }

            for (Live2Infos live2Infos : datas) {
                // Overwritten on each pass, so after the loop it holds the last group's style.
                mMoreStyle = live2Infos.template.templateConf.style;
                // A group with showTop 1 gets a banner row placed before its entries. For example,
                // group A with showTop 1 and 3 details, followed by group B with 2 details, yields
                // 6 rows: banner, 3 entries, 2 entries.
                if (live2Infos.template.showTop == 1) {
                    VideoTitle videoTitle = new VideoTitle(live2Infos.template.name, live2Infos.template.id, live2Infos.template.topImg);
                    videoTitle.setBg(2);
                    videoTitle.setType("live2");
                    videoTitle.setBackColor(live2Infos.template.backColor);
                    //在直播数据之前添加一个顶部的数据横幅
                    items.add(videoTitle);
                }
                //添加直播数据
                items.addAll(live2Infos.details);
            }
        }
        return items;
    }

    //加载更多
    private void loadMore() {
        // Requests page mPage of the template from the last refresh, at the current PAGE_SIZE. An
        // empty or null page ends paging.
        Disposable disposable = Api2.getService()
                .getPlateLiveMore(TMServerConfig.BASE_URL, morePlateId, mPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            if (data == null || data.getData() == null || data.getData().isEmpty()) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {

                                // Appends to the same Items object the adapter already holds. The
                                // cast relies on getFirstData having set an Items instance.
                                Items items = (Items) mAdapter.getItems();
                                items.addAll(data.getData());

                                mAdapter.notifyDataSetChanged();
                                mPage++;
                                // Total is compared as a page count. With total 3, page 2 moves
                                // mPage to 3 and loading continues; page 3 moves mPage to 4, and
                                // since 4 > 3, no more data is shown.
                                if (mPage > data.getTotal()) {
                                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                                } else {
                                    // Ends the loading footer after a 300 ms delay.
                                    mRefreshLayout.finishLoadMore(300);
                                }
                            }
                        }, error -> {

                            error.printStackTrace();
                            // Ends loading without the no-more-data flag and leaves mPage
                            // unchanged, so the next load-more asks for the same page again.
                            mRefreshLayout.finishLoadMore();
                        });

        mDisposables.add(disposable);
    }

    private void loadDownTime() {
        // Runs for 24 hours (86,400,000 ms) with a tick every 1000 ms.
        timer = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On each tick, only entries with status 1 are checked against their start time.
                if (mAdapter != null && mAdapter.getItemCount() > 0) {

                    Items items = (Items) mAdapter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof Live2Details) {
                            Live2Details item = (Live2Details) items.get(i);
                            if (item.getStatus() == 1) {
                                // If start_time fails to parse, downTime stays 0, so that entry is
                                // moved to status 2 on the same tick.
                                long downTime = 0;
                                try {
                                    downTime = dateFormat.parse(item.getStart_time())
                                            .getTime() - System.currentTimeMillis();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // For example, a start 5000 ms away redraws just that row with
                                // itself as payload. At 800 ms the entry becomes status 2 and the
                                // whole list rebinds.
                                if (downTime > 1000) {

                                    mAdapter.notifyItemChanged(i, items.get(i));
                                } else {
                                    item.setStatus(2);
                                    items.set(i, item);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                timer.cancel();
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyView() {
        // Disposes the request subscriptions and stops the countdown before the view is torn down,
        // so that no late response or tick updates views that are gone.
        mDisposables.clear();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    //获取配置
    private void getConfig() {

        // Whether the response has data or fails, the code below always starts the countdown,
        // checks permission and auto-refreshes.
        Disposable disposable = Api.getInstance().service.getAppConfig(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tResult -> {
                    if (tResult.data != null && tResult.data.config != null) {
                        // The domain header is attached to the config before it is saved.
                        tResult.data.config.header = header;
                        AppConfiger.getInstance().saveConfig(getContext(), tResult.data.config);
                        if (!TextUtils.isEmpty(tResult.data.config.saasDomain)) {

                            // Changes the static SAAS_V2 domain used by TmOkClient, but only when
                            // the response supplies a non-empty value.
                            TmOkClient.SAAS_V2 = tResult.data.config.saasDomain;
                        }
                        loadDownTime();
                    } else {
                        loadDownTime();
                    }
                    getLivePermission();
                    mRefreshLayout.autoRefresh();
                }, error -> {
                    error.printStackTrace();
                    getLivePermission();
                    mRefreshLayout.autoRefresh();
                    loadDownTime();
                });

        mDisposables.add(disposable);
    }


    //权限
    private void getLivePermission() {
        // The method returns early when there is no stored user or the member id is below 1. In
        // that case the button keeps whatever visibility its layout gives it.
        HashMap<String, Object> map = new HashMap<>();
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        int userId = -1;
        if (tmUser != null) {
            userId = tmUser.getMember_id();
        }
        if (userId < 1) {
            return;
        }

        map.put("user_id", userId);
        Disposable disposable = Api2.getService()
                .getPermissionV2(header, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    if (!rep.isRet()) {
                        // INVISIBLE hides the button but keeps its space in the layout. A failed
                        // request only prints the error and leaves the button unchanged.
                        mLiveBtn.setVisibility(View.INVISIBLE);
                    } else {
                        mLiveBtn.setVisibility(View.VISIBLE);
                    }

                }, Throwable::printStackTrace);
        mDisposables.add(disposable);
    }


    private void showPopupWindow() {
        // The popup is built once on the first click and reused afterwards. Its position is
        // computed only at that first build.
        if (popupWindow == null) {

            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
            LinearLayout linearVideo = contentView.findViewById(R.id.linear_video);
            LinearLayout linearImgTxt = contentView.findViewById(R.id.linear_img_txt);
            linearVideo.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent(getActivity(), LiveHistoryListActivity.class);
                startActivity(intent);
                // Each option opens its activity and then closes the popup.
                popupWindow.dismiss();
            });

            linearImgTxt.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent(getActivity(), LiveGraphicActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            });


            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));

            // Outside touch plus focus lets a tap outside the popup, or the back key, dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // The button's x and y are relative to its parent view.
            windowPos = calculatePopWindowPos(contentView, contentView, (int) mLiveBtn.getX(), (int) mLiveBtn.getY());
            int[] location = new int[2];
            mLiveBtn.getLocationOnScreen(location);
        }
        // With NO_GRAVITY, windowPos is used as the popup's top-left offset.
        popupWindow.showAtLocation(mLiveBtn, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);

    }

    /**
     * 计算PopWindow的显示坐标
     *
     * @param anchorView  用于获取屏幕尺寸
     * @param contentView 弹窗内容
     * @param x           锚点x坐标
     * @param y           锚点y坐标
     * @return [x,y]
     */
    public int[] calculatePopWindowPos(View anchorView, View contentView, int x, int y) {
        int[] windowPos = new int[2];
        //x,y坐标
        int windowPos2X = 0;
        int windowPos2Y = 0;
        // 获取屏幕的高宽
        final int screenHeight = ResHelper.getScreenHeight(anchorView.getContext());
        final int screenWidth = UIUtil.getScreenWidth(anchorView.getContext());
        // measure(0, 0) uses unspecified specs, so the measured size is the popup content's
        // natural size.
        contentView.measure(0, 0);
        int windowHeight = contentView.getMeasuredHeight();
        int windowWidth = contentView.getMeasuredWidth();
        // 判断显示方向
        boolean isNeedShowUp = (windowHeight + y > screenHeight);
        boolean isNeedShowLeft = x < screenWidth / 2;
        if (isNeedShowUp) {
            windowPos2Y = y - windowHeight;
        } else {
            windowPos2Y = y + 48;
        }
        // In the left half of the screen, the left edge aligns with x. Otherwise the right edge is
        // placed 72 px past x; for example, on a 1080-wide screen with x 900 and width 300, the
        // result is 900 − 300 + 72 = 672.
        if (isNeedShowLeft) {
            windowPos2X = x;
        } else {
            windowPos2X = x - windowWidth + 72;
        }
        windowPos[0] = windowPos2X;
        windowPos[1] = windowPos2Y;
        return windowPos;
    }
}

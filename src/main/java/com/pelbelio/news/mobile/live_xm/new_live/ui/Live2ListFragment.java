/*
 * Shows one plate's live items in a refreshable list. A refresh fetches the plate index, and
 * handleSrc turns it into title rows and detail items. handleSrc also sets morePlateId and
 * PAGE_SIZE, so loadMore pages correctly only after a refresh has finished. When the app-config
 * call answers or fails, a one-second CountDownTimer redraws items that are counting down and
 * flips those whose start time has passed. The inflated view is kept and reused, and a permission
 * call decides whether the live button, which opens a two-entry popup, is visible.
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
import com.pelbelio.news.mobile.live_xm.LazyFragment;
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
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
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
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class Live2ListFragment extends LazyFragment {

    /**
     * Argument key for the plate id; a missing key or a value of 0 makes onViewCreated fall back
     * to the json_parameter argument.
     */
    private static final String PLATE_ID = "plate_id";
    /**
     * Rewritten from server config in handleSrc. It falls back to 10 only when the configured limit
     * is below 1.
     */
    private int PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private MultiTypeAdapter mAdapter;
    private View rootView;
    private Disposables mDisposables = new Disposables();
    /**
     * Plate id used by loadMore; it stays -1 until handleSrc has seen non-empty data.
     */
    private long morePlateId = -1L;
    /**
     * Because every loop pass in handleSrc overwrites it, it ends up holding the style of the last
     * index entry.
     */
    private String mMoreStyle;
    /**
     * Next page that loadMore requests; each refresh resets it to 2, and each non-empty page adds
     * one.
     */
    private int mPage = 2;
    /**
     * Created by loadDownTime and kept across view recreation so that onViewCreated can restart it
     * on a reused view.
     */
    private CountDownTimer timer;
    private int mPlateId;
    private boolean needBuild;
    private Button mLiveBtn;
    private PopupWindow popupWindow;
    /**
     * Popup position, computed on the first show and reused on every later show.
     */
    private int[] windowPos;
    /**
     * Parses item start times as wall-clock text in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is true only on the first onCreateView of this instance; later calls return the
        // same inflated view with its listeners and adapter still attached.
        needBuild = rootView == null;
        if (needBuild) rootView = inflater.inflate(R.layout.fragment_list_live2_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A reused view needs no setup; start() runs the countdown again from a full day, and
        // getConfig is retried only if no timer was ever built.
        if (!needBuild) {
            if (timer != null) timer.start();
            else getConfig();
            return;
        }
        VideoUtils.initModule(getContext());

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRecyclerView = view.findViewById(R.id.recycle_view);
        mLiveBtn = view.findViewById(R.id.live_btn);
        // The header field is initialised before any method runs, even though it is declared
        // further down; it travels with the saved config and the permission request.
        header.put("domain", TMServerConfig.BASE_URL);
        mLiveBtn.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            showPopupWindow();
        });

        initRefreshAndLoad(getContext());
        initRecyclerView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mPlateId = bundle.getInt(PLATE_ID, 0);
            // The plate id falls back to plantId inside the JSON argument; bad JSON or a
            // non-numeric plantId is caught and leaves the id at 0.
            if (mPlateId == 0) {
                String json = bundle.getString("json_parameter");
                try {
                    Gson gson = new Gson();
                    ServiceConfigResp resp = gson.fromJson(json, ServiceConfigResp.class);
                    if (resp != null) {
                        mPlateId = Integer.parseInt(resp.plantId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The countdown timer starts only once this config call has answered or failed.
        getConfig();
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause while the list moves and resume once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MultiTypeAdapter();
        // These binders cover both kinds of row that handleSrc produces: detail items and
        // VideoTitle headers.
        VideoUtils.registerLive(mAdapter);
        VideoUtils.registerTitle(mAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // Pull-to-refresh reloads the whole index, and reaching the bottom pages in more details.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());
    }

    private void getFirstData() {
        Disposable disposable = Api2.getService()
                .getPlateIndex(TMServerConfig.BASE_URL, mPlateId)
                .subscribeOn(Schedulers.io())
                .map(this::handleSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The index response forms the current list, so the next load-more asks for
                    // page 2.
                    mPage = 2;
                    // setItems swaps in the new list, dropping any pages loaded earlier; an empty
                    // result clears the list.
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure the old items stay on screen.
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * Runs on the io scheduler inside map(). The finishLoadMoreWithNoMoreData call for empty data
     * is therefore handed to the main thread.
     */
    private Items handleSrc(List<Live2Infos> data) {
        Items items = new Items();
        if (data == null || data.isEmpty()) {
            mRefreshLayout.post(mRefreshLayout::finishLoadMoreWithNoMoreData);
        } else {
            // Despite its name, this is always the last entry, because for a single entry index 0
            // is also the last one.
            Live2Infos first = data.get(data.size() > 1 ? data.size() - 1 : 0);
            morePlateId = first.template.id;
            try {
                // The configured limit becomes loadMore's page size; for example "0" resets it to
                // 10, and a non-numeric value is caught and keeps the previous size.
                PAGE_SIZE = Integer.parseInt(first.template.templateConf.limit);
                if (PAGE_SIZE < 1) {
                    PAGE_SIZE = 10;
                    Log.e("info", "配置的加载更多页数小于1");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("info", "配置的加载更多页数错误");
            }

            for (Live2Infos info : data) {
                mMoreStyle = info.template.templateConf.style;
                // An entry with showTop 1 gets a VideoTitle header row (background 2, type
                // "live2", the template's back colour) ahead of its details.
                if (info.template.showTop == 1) {
                    VideoTitle title = new VideoTitle(info.template.name, info.template.id, info.template.topImg);
                    title.setBg(2);
                    title.setType("live2");
                    title.setBackColor(info.template.backColor);
                    items.add(title);
                }
                // For example, one entry with showTop 1 and 3 details followed by one with showTop
                // 0 and 2 details gives 6 rows.
                items.addAll(info.details);
            }
        }
        return items;
    }

    private void loadMore() {
        // This uses the morePlateId and PAGE_SIZE left by the last handleSrc; before any index
        // data has loaded, morePlateId is still -1.
        Disposable disposable = Api2.getService().getPlateLiveMore(TMServerConfig.BASE_URL, morePlateId, mPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    if (rep == null || rep.getData() == null || rep.getData().isEmpty()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    }

                    // The cast holds because getFirstData gives the adapter an Items list;
                    // appending to that same list is what notifyDataSetChanged then shows.
                    Items items = (Items) mAdapter.getItems();
                    items.addAll(rep.getData());
                    mAdapter.notifyDataSetChanged();
                    mPage++;
                    // Total is compared as a page count: with a total of 3, loading page 2 makes
                    // mPage 3 and the footer simply finishes, while loading page 3 makes it 4 and
                    // ends paging.
                    if (mPage > rep.getTotal()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore(300);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // The footer stops but mPage does not advance, so the next load-more asks for
                    // the same page again.
                    mRefreshLayout.finishLoadMore();
                });
        mDisposables.add(disposable);
    }

    private void loadDownTime() {
        // Ticks once a second for at most one day.
        timer = new CountDownTimer(TimeUnit.DAYS.toMillis(1), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mAdapter == null || mAdapter.getItemCount() <= 0) return;
                Items items = (Items) mAdapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof Live2Details) {
                        Live2Details live2Details = (Live2Details) items.get(i);
                        // Only items with status 1 are counted down; every other status is left
                        // alone.
                        if (live2Details.getStatus() == 1) {
                            long downTime = 0;
                            try {
                                // The time until start is worked out in milliseconds; a
                                // ParseException leaves it at 0, so that item flips straight to
                                // status 2.
                                downTime = dateFormat.parse(live2Details.getStart_time()).getTime() - System.currentTimeMillis();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // For example, a start 5 s away gives 5000, which is above 1000, so
                            // the row is rebound with the item as payload; within the last second,
                            // or once past, the status becomes 2 and the whole list is redrawn.
                            if (downTime > 1000) {
                                mAdapter.notifyItemChanged(i, items.get(i));
                            } else {
                                live2Details.setStatus(2);
                                items.set(i, live2Details);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // After the day runs out, nothing restarts the countdown except onViewCreated on a
                // reused view.
                timer.cancel();
            }
        };

        timer.start();
    }

    @Override
    public void onDestroyView() {
        // Clearing the subscriptions drops pending responses so none reach the destroyed views;
        // the timer is cancelled but kept so it can be restarted.
        mDisposables.clear();
        if (timer != null) timer.cancel();
        super.onDestroyView();
    }

    @Override
    protected void loadLazyData() {
        // Loads only on the first build or when the list is empty; autoRefresh fires the refresh
        // listener, which runs getFirstData.
        if (needBuild || (mAdapter != null && mAdapter.getItemCount() <= 0)) {
            getLivePermission();
            mRefreshLayout.autoRefresh();
        }
    }

    private Map<String, Object> header = new HashMap<>();

    private void getConfig() {
        Disposable disposable = Api.getInstance().service.getAppConfig(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfigTResult -> {
                    // Every path, including missing data and errors, ends in loadDownTime, so the
                    // countdown runs even without a config.
                    if (appConfigTResult.data != null && appConfigTResult.data.config != null) {
                        appConfigTResult.data.config.header = header;
                        AppConfiger.getInstance().saveConfig(getContext(), appConfigTResult.data.config);
                        if (!TextUtils.isEmpty(appConfigTResult.data.config.saasDomain)) {
                            // The SaaS domain is overridden only by a non-empty value.
                            TmOkClient.SAAS_V2 = appConfigTResult.data.config.saasDomain;
                        }
                        loadDownTime();
                    } else {
                        loadDownTime();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    loadDownTime();
                });
        mDisposables.add(disposable);
    }

    private void getLivePermission() {
        HashMap<String, Object> map = new HashMap<>();
        TMUser member = TMSharedPUtil.getTMUser(getContext());
        int memberId = -1;
        if (member != null) memberId = member.getMember_id();
        // With no stored user, or a member id below 1, no request is made and the button keeps
        // whatever visibility it already has.
        if (memberId < 1) return;
        map.put("user_id", memberId);
        Disposable disposable = Api2.getService().getPermissionV2(header, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    // INVISIBLE keeps the button's space in the layout.
                    mLiveBtn.setVisibility(rep.isRet() ? View.VISIBLE : View.INVISIBLE);
                }, Throwable::printStackTrace);
        mDisposables.add(disposable);
    }

    private void showPopupWindow() {
        // The popup and its position are built once, from where the button sat on the first show.
        if (popupWindow == null) {
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_popup, null);
            LinearLayout videoLayout = popupView.findViewById(R.id.linear_video);
            LinearLayout imgTxtLayout = popupView.findViewById(R.id.linear_img_txt);

            videoLayout.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                startActivity(new Intent(getActivity(), LiveHistoryListActivity.class));
                popupWindow.dismiss();
            });

            imgTxtLayout.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                startActivity(new Intent(getActivity(), LiveGraphicActivity.class));
                popupWindow.dismiss();
            });

            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));
            popupWindow.setOutsideTouchable(true);
            // Being focusable and touchable outside lets a tap beyond the popup dismiss it.
            popupWindow.setFocusable(true);
            // The popup view serves as both anchor and content, and the button's coordinates are
            // relative to its parent.
            windowPos = calculatePopWindowPos(popupView, popupView, (int) mLiveBtn.getX(), (int) mLiveBtn.getY());

            int[] location = new int[2];
            mLiveBtn.getLocationOnScreen(location);
        }

        popupWindow.showAtLocation(mLiveBtn, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
    }

    public int[] calculatePopWindowPos(final View anchorView, final View contentView, int x, int y) {
        final int windowPos[] = new int[2];

        int winHeight = ResHelper.getScreenHeight(anchorView.getContext());
        int winWidth = UIUtil.getScreenWidth(anchorView.getContext());
        // An unspecified measure gives the popup's natural size before it is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentViewHeight = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();

        // The popup opens above when it would run past the screen bottom; for example, y 100 with
        // height 400 on a 1920 screen fits, giving y + 48 = 148.
        boolean isNeedShowUp = (y + contentViewHeight) > winHeight;
        boolean isNeedShowLeft = x < (winWidth / 2);

        if (isNeedShowUp) {
            windowPos[1] = y - contentViewHeight;
        } else {
            windowPos[1] = y + 48;
        }
        // On the left half the popup starts at x; otherwise it shifts left, for example x 900 with
        // width 300 gives 900 - 300 + 72 = 672.
        if (isNeedShowLeft) {
            windowPos[0] = x;
        } else {
            windowPos[0] = (x - contentViewWidth + 72);
        }
        return windowPos;

    }
}

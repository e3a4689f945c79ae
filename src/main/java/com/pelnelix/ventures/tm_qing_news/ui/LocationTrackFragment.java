/*
 * Shows a paged list of local news for one city inside a lazily loaded tab. On the tab's first
 * load, a single location fix picks the city, or a fixed fallback name and code. It then sets the
 * city label and the parent's title and starts a pull-to-refresh. The refresh resets the page and
 * loads page one, and scrolling to the end loads later pages into the same adapter list. Tapping
 * the city row opens SwitchCityActivity, whose result replaces cityCode and refreshes. cityCode
 * and page are shared by the location, result and loading paths, so cityCode must be set before
 * any refresh fires.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LocationTack0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LocationTack1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.LocationTack3Binder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class LocationTrackFragment extends LazyFragment {
    private Disposables disposables = new Disposables();


    private AMapLocationClient mLocationClient;

    private MultiTypeAdapter adapter;

    private TextView tvCity;
    private LinearLayout linearCity;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private String cityCode;
    private String cityName;
    /**
     * Next page to request; set back to 1 on refresh and advanced only after a successful reply.
     */
    private int page = 1;

    private View rootView;

    private TMNewsMainFragment parentFragment;

    /**
     * On a newly inflated view this always starts location; on a reused view it locates again only
     * when the list is empty, so a tab that already has content keeps it.
     */
    @Override
    protected void loadLazyData() {
        if (needBuild) { // 必须初始化标记
            initLocation();
        } else { // 刷新时一定要显示数据
            if (adapter != null) {
                if (adapter.getItemCount() <= 0) {
                    initLocation();
                }
            }
        }
    }

    /**
     * True only when onCreateView inflated a new root view; onViewCreated and loadLazyData read it
     * to tell first setup from reuse.
     */
    private boolean needBuild;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view outlives view recreation, so only the first onCreateView inflates; later
        // calls return the same view with needBuild false.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_location_track_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A reused root view already has its widgets, adapter and listeners wired, so setup is
        // skipped.
        if (!needBuild) return;
        NewsUtils.initModule(getContext());
        linearCity = view.findViewById(R.id.linear_city);
        tvCity = view.findViewById(R.id.tv_city);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        Fragment parent = getParentFragment();
        // Title updates reach the parent only when it is a TMNewsMainFragment; otherwise
        // parentFragment stays null and changeParentTitle does nothing.
        if (parent instanceof TMNewsMainFragment) {
            parentFragment = (TMNewsMainFragment) parent;
        }
        initRecycler(view.getContext());
        initRefreshAndLoad(view.getContext());

        linearCity.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent(view.getContext(), SwitchCityActivity.class);
            // Request code 10101 is matched in onActivityResult together with result code 10102,
            // which SwitchCityActivity sets.
            startActivityForResult(intent, 10101);
        });
    }

    private void initRecycler(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MultiTypeAdapter();
        final Items items = new Items();
        // The adapter keeps this Items list; loadData casts getItems back to Items to clear and
        // append to it.
        adapter.setItems(items);
        adapter
                .register(Information.class)
                .to(new LocationTack0Binder(),
                        new LocationTack1Binder(),
                        new LocationTack3Binder())
                .withLinker((position, information) -> {
                    // The returned index picks one of the three binders passed to to(): an empty
                    // thumbnail gives 0, one URL gives 1, and two or more comma-separated URLs
                    // give 2, so "a.jpg,b.jpg" splits into 2 parts and uses LocationTack3Binder.
                    if (TextUtils.isEmpty(information.thumbnail)) return 0; // 无图
                    final String[] split = information.thumbnail.split(","); // 图片个数
                    boolean isOne = split.length == 1;
                    // 1: 一图，2：多图
                    return isOne ? 1 : 2;
                });
        recyclerView.setAdapter(adapter);
    }

    private void initLocation() {
        // 定位失败时使用默认区县
        AMapLocationListener mLocationListener = aMapLocation -> {
            // A null location or a non-zero error code falls back to the fixed name and code, so
            // the list always has a city to load.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                cityName = aMapLocation.getCity();
                cityCode = aMapLocation.getAdCode();
            } else {
                cityName = "武侯区";
                cityCode = "510107";
            }
            // autoRefresh runs the refresh listener, which sets page to 1 and calls loadData with
            // the cityCode just assigned.
            refreshLayout.autoRefresh();
            tvCity.setText(cityName);
            // 刷新父级title
            changeParentTitle(cityName);
        };
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        //该方法默认为false。
        mLocationOption.setOnceLocation(true);
        //初始化AMapLocationClient
        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(mLocationListener);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //停止定位后，本地定位服务并不会被销毁
        mLocationClient.stopLocation();
        //启动定位
        mLocationClient.startLocation();
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80F);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setDisableContentWhenRefresh(false);//是否在刷新的时候禁止列表的操作
        refreshLayout.setDisableContentWhenLoading(false);
        // A refresh restarts from page 1 so that loadData replaces the list; load-more keeps page,
        // which the last success already moved past the loaded page.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            loadData();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }


    private void loadData() {
        Disposable subscribe = Api.getInstance().service.getInformations(cityCode, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(informationListPageTResult -> {
                    final Items items = (Items) adapter.getItems();
                    // Page 1 means a refresh: the refresh indicator is closed and the old items
                    // are cleared before the new ones are added.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    // Once the loaded page reaches totalPage, load-more is closed; with totalPage
                    // 3, the reply for page 3 closes it and page then becomes 4.
                    if (informationListPageTResult.data != null && page >= informationListPageTResult.data.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    if (informationListPageTResult.data != null) {
                        items.addAll(informationListPageTResult.data.informations);
                    }
                    adapter.notifyDataSetChanged();
                    ++page;
                }, throwable -> {
                    // On failure page is left unchanged, so the next pull or load-more asks for
                    // the same page again.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    throwable.printStackTrace();
                });
        disposables.add(subscribe);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        // The extras keys match the ones SwitchCityActivity puts in its result, and cityCode is
        // stored before autoRefresh so the refresh loads the chosen city.
        if (requestCode == 10101 && resultCode == 10102) {
            // 切换地理位置
            cityCode = data.getStringExtra("city_code");
            // The name is held in a local and only shown; the cityName field keeps its earlier
            // value.
            String cityName = data.getStringExtra("city_name");
            tvCity.setText(cityName);
            changeParentTitle(cityName);
            refreshLayout.autoRefresh();
        }
    }

    private void changeParentTitle(String text) {
        if (parentFragment != null) {
            parentFragment.refreshTitle(text);
        }
    }
}

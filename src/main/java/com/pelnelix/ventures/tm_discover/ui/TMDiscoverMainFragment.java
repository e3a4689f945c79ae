/*
 * Builds the Discover screen: a pull-to-refresh layout around a 12-column RecyclerView whose rows
 * come from one index request for mPlateId. Each refresh fetches the index on the IO thread and
 * flattens its plates into weather, banner, title and service items, then swaps them into the
 * adapter's own list on the main thread. If a weather item is present, the refresh stays open
 * while coarse location permission is requested, one location fix is taken, and the district's
 * weather is written into the WeatherPlate. When no weather item is present, or permission is
 * denied, the refresh ends at once. Every subscription is kept in disposables, and onDetach tears
 * down that holder, the location client and the history singleton.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_qing_news.common.CountUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.common.HistoryManger;
import com.pelnelix.ventures.tm_discover.network.Api;
import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;
import com.pelnelix.ventures.tm_discover.pojo.WeatherPlate;
import com.pelnelix.ventures.tm_discover.viewbinder.NineImageBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.PagerGridViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.RecordTitleViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.RecordViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.ServiceViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.TitleViewBinder;
import com.pelnelix.ventures.tm_discover.viewbinder.WeatherViewBinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMDiscoverMainFragment extends TMFragment {
    /**
     * Holds the index, weather and permission subscriptions; onDetach clears it and then sets it
     * to null.
     */
    private Disposables disposables = new Disposables();
    private MultiTypeAdapter adapter;
    /**
     * Created in startLoc only, so it stays null until a weather plate has been shown and
     * permission granted; onDetach stops and destroys it.
     */
    private AMapLocationClient locClient;
    private RefreshLayout refreshLayout;
    /**
     * Used when there is no argument bundle or the JSON cannot be parsed; otherwise it is replaced
     * by the parsed plantId.
     */
    private int mPlateId = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The root of this layout must be a RefreshLayout, because onViewCreated casts the whole
        // view to one.
        return inflater.inflate(R.layout.tm_discover_main_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TmDevkit.init(getContext());
        CountUtils.upload(getContext());
        RecyclerView rvContent = view.findViewById(R.id.recycler_view);
        // The fragment's root view is the refresh layout itself; any other root type fails here
        // with a ClassCastException.
        refreshLayout = (RefreshLayout) view;
        Bundle bundle = getArguments();
        if (bundle != null) {
            String s = bundle.getString("json_parameter");
            // A JSON syntax error, or a null or non-numeric plantId that makes parseInt throw, is
            // caught and printed, and mPlateId keeps its default of 2.
            try {
                ServiceConfigResp configResp = new Gson().fromJson(s, ServiceConfigResp.class);
                if (configResp != null) {
                    mPlateId = Integer.parseInt(configResp.plantId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must run before autoRefresh at the end, because it installs the listener that starts the
        // request.
        initRefreshAndLoad(getContext());
        adapter = new MultiTypeAdapter();
        // The adapter keeps this same Items instance for its whole life; the span lookup,
        // getDiscoverList and getWeather all cast getItems() to Items and mutate it in place.
        adapter.setItems(new Items());
        adapter.register(WeatherPlate.class, new WeatherViewBinder());
        // The linker returns an index into the binders given to to(), in order: haveClear selects
        // RecordTitleViewBinder with its clear control, and anything else selects TitleViewBinder.
        adapter.register(TitleType.class).to(new RecordTitleViewBinder(), new TitleViewBinder()).withLinker((position, item) -> {
            if (item.haveClear) {
                return 0;
            }
            return 1;
        });
        // The "jgg" test runs first, so such a service uses NineImageBinder even when isLoc is
        // set; isLoc selects RecordViewBinder, and all others use ServiceViewBinder.
        adapter.register(Plates.Service.class).to(new RecordViewBinder(), new ServiceViewBinder(), new NineImageBinder()).withLinker((position, item) -> {
            if ("jgg".equals(item.plateName)) {
                return 2;
            }
            if (item.isLoc) {
                return 0;
            }
            return 1;
        });
        // Plates with more than four services use the second PagerGridViewBinder; for example, 6
        // services give index 1, while 4 services or a null list give index 0.
        adapter.register(Plates.Plate.class).to(new PagerGridViewBinder(1, 4), new PagerGridViewBinder(2, 4)).withLinker((position, item) -> {
            int max = item.serviceLists != null ? item.serviceLists.size() : 0;
            if (max > 4) {
                return 1;
            }
            return 0;
        });

        // There are 12 spans, so full-width rows take 12, "jgg" tiles take 4 (three per row) and
        // other services take 3 (four per row).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 12);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position indexes the same list the adapter binds, so each span always
                // matches the item drawn there.
                Object object = ((Items) adapter.getItems()).get(position);
                if (object instanceof WeatherPlate) {
                    return 12;
                } else if (object instanceof Plates.Plate) {
                    return 12;
                } else if (object instanceof TitleType) {
                    return 12;
                }  else if (object instanceof Plates.Service) {
                    if ("jgg".equals(((Plates.Service) object).plateName)) {
                        return 4;
                    }
                }
                // Reached by any service whose plateName is not "jgg", and by any type not listed
                // above.
                return 3;
            }
        });
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.setAdapter(adapter);
        // Shows the refresh header and fires the refresh listener, which calls getDiscoverList.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDetach() {
        // The location client exists only if startLoc ran.
        if (locClient != null) {
            locClient.stopLocation();
            locClient.onDestroy();
        }
        disposables.clear();
        disposables = null;
        HistoryManger.getInstance().destroy();
        super.onDetach();
    }

    /**
     * Configures pull-to-refresh only: the footer is installed and auto load more is set, but the
     * last call turns load more off.
     */
    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        // Each pull, and the autoRefresh call in onViewCreated, reloads the whole list; the lambda
        // parameter shadows the field of the same name.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            getDiscoverList();
        });// 刷新
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * The mapping step runs on the IO thread, so the flattened list is built off the main thread,
     * and only the swap into the adapter runs on the main thread.
     */
    private void getDiscoverList() {
        Disposable disposable = Api.getInstance().service.getIndex(mPlateId).subscribeOn(Schedulers.io())
                .map(result -> {
                    // Throwing here routes a missing plate list to the error handler, which logs
                    // it and ends the refresh as failed.
                    if (result == null || result.plateList == null) {
                        throw new IllegalArgumentException("服务数据异常");
                    }
                    Items items = new Items();
                    for (Plates.Plate plate : result.plateList) {
                        // Weather plates are wrapped and banner plates are added whole, both
                        // without a title. Any other plate adds entries only when it has services.
                        // For example, [weather, banner, A with 3 services and a style other than
                        // "jgg", B with 2 services and style "jgg", C with no services] yields a
                        // WeatherPlate, the banner Plate, a title for A, A's 3 services, B's 2
                        // services and nothing for C, which is 8 items.
                        if ("weather".equals(plate.templateName)) {
                            WeatherPlate weatherPlate = new WeatherPlate();
                            weatherPlate.plate = plate;
                            items.add(weatherPlate);
                            continue;
                        } else if ("banner".equals(plate.templateName)) {
                            items.add(plate);
                            continue;
                        }
                        if (plate.serviceLists != null && !plate.serviceLists.isEmpty()) {
                            if (!"jgg".equals(plate.templateConf.style)) {
                                TitleType titleType = new TitleType();
                                titleType.title = plate.plateName;
                                items.add(titleType);
                            }
                            if ("jgg".equals(plate.templateConf.style)) {
                                for (Plates.Service service : plate.serviceLists) {
                                    // The style is copied onto each service because the linker and
                                    // span lookup see only the Service, not its plate.
                                    service.plateName = plate.templateConf.style;
                                    items.add(service);
                                }
                            } else {
                                items.addAll(plate.serviceLists);
                            }
                        }
                    }
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    // The contents are replaced in the adapter's existing list instead of
                    // installing a new list, so the span lookup and other code that casts
                    // getItems() see the new rows.
                    Items items = (Items) adapter.getItems();
                    items.clear();
                    items.addAll(result);
                    adapter.notifyDataSetChanged();
                    // Only the first WeatherPlate matters; its presence decides whether the
                    // refresh waits for location and weather.
                    boolean haveWeather = false;
                    for (Object item : result) {
                        if (item instanceof WeatherPlate) {
                            haveWeather = true;
                            break;
                        }
                    }
                    if (haveWeather) {
                        // The permission request is tied to this fragment and emits a single
                        // granted flag.
                        Disposable locDisposable = new RxPermissions(this)
                                .request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
                            if (granted) {
                                startLoc();
                            } else {
                                // When permission is denied, no weather request runs, so the
                                // refresh is finished here.
                                Toast.makeText(getContext(), "获取定位权限失败", Toast.LENGTH_SHORT).show();
                                refreshLayout.finishRefresh();
                            }
                        });
                        disposables.add(locDisposable);
                    } else {
                        // With no weather to load, the refresh is finished as a success right
                        // after the list is swapped.
                        refreshLayout.finishRefresh();
                    }
                }, (e) -> {
                    // Reached when the index request fails, or when the mapping step throws for a
                    // missing plate list; the refresh is then marked as failed.
                    refreshLayout.finishRefresh(false);
                    e.printStackTrace();
                });
        disposables.add(disposable);
    }

    /**
     * Requests the weather for a district from a full URL. On each result it writes the weather
     * into the first WeatherPlate in the adapter's list. On completion it ends the refresh as
     * successful, and on error as failed.
     */
    private void getWeather(String district) {
        Disposable disposable = Api.getInstance().service.getWeather("http://api.example/saas/api/getweather", district)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weatherResult -> {
                    for (Object o : (Items) adapter.getItems()) {
                        // If dataBean or weather is null, no item changes, but the list is still
                        // redrawn.
                        if (o instanceof WeatherPlate && weatherResult.dataBean != null && weatherResult.dataBean.weather != null) {
                            ((WeatherPlate) o).weather = weatherResult.dataBean.weather;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }, (e) -> {
                    refreshLayout.finishRefresh(false);
                    e.printStackTrace();
                }, () -> {
                    // The refresh is finished on completion, not on the value, so a result that
                    // arrives without completing leaves the header open.
                    refreshLayout.finishRefresh(true);
                });
        disposables.add(disposable);
    }

    /**
     * Takes a single high-accuracy location with address lookup turned on, so that getDistrict can
     * be filled, and passes the district on to getWeather.
     */
    private void startLoc() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //获取地址等信息
        mLocationOption.setNeedAddress(true);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //一次定位
        mLocationOption.setOnceLocation(true);
        //如果设置了该值为true，无论setOnceLocation为何值，都只会定位一次。注意 单次定位请务必在stopLocation()方法调用之前调用才会生效。
        mLocationOption.setOnceLocationLatest(true);
        // The new client is kept in the field so that onDetach can stop and destroy it.
        locClient = new AMapLocationClient(getContext());
        locClient.setLocationListener((aMapLocation) -> {
            // A null or empty district falls back to a fixed district name, so a weather request
            // still runs and the refresh still gets finished.
            String district = aMapLocation.getDistrict();
            if (district != null && !district.isEmpty()) {
                getWeather(district);
            } else {
                getWeather("武侯区");
            }
            // Stops the client after the first callback, so each startLoc call produces at most
            // one weather request.
            locClient.stopLocation();

        });
        // The options must be set before startLocation for the single-fix settings to apply.
        locClient.setLocationOption(mLocationOption);
        locClient.startLocation();
    }
}

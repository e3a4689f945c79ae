/*
 * Lets the user pick a district and returns its code and name with result code 10102. It browses a
 * region tree fetched one level at a time from getAreaCode, starting with the provinces, and it
 * also searches by name as the user types. A one-shot location fix fills the current-location row,
 * which returns the located district or, without a fix, the fixed default. One adapter shows
 * whichever list is current. mCityArea, cityList and mProvince record the user's place in the tree
 * so the header label can step back up a level.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.AreaCityAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SwitchCityActivity extends TMActivity {
    private TextView tvCity;
    private EditText editCity;
    private RecyclerView mRecycler;
    private LinearLayout mLinearLocation;

    private TextView mTvSelectCity;
    private Disposables disposables = new Disposables();
    private AreaCityAdapter cityAdapter;
    /**
     * Defaults that the current-location row returns until a successful fix in initLocation
     * replaces them.
     */
    private String cityCode = "510107";
    private String areaName = "武侯区";
    /**
     * Set when a non-province item is tapped, and cleared when the header steps back or the search
     * text is emptied; whether it is set decides what a header tap shows.
     */
    private AreaResp mCityArea;
    /**
     * Top-level list, filled by loadData(0) and shown again on returning to the root or clearing
     * the search.
     */
    private List<AreaResp> provinceList = new ArrayList<>();
    private List<AreaResp> cityList = new ArrayList<>();
    private String mProvince;

    private AMapLocationClient mLocationClient;
    private Disposable searchDisposable;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_switch_city_activity);
        CommonUtils.initTitleBar(this,findViewById(R.id.head_frame));
        editCity = findViewById(R.id.edit_city);
        setEditHint();
        findViewById(R.id.image_close).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        tvCity = findViewById(R.id.tv_city);
        mRecycler = findViewById(R.id.recycler_city);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mTvSelectCity = findViewById(R.id.select_city);
        mLinearLocation = findViewById(R.id.linear_location);

        // The reply is handled later on the main thread, after onCreate has created cityAdapter
        // below.
        loadData(0);
        initLocation();

        cityAdapter = new AreaCityAdapter();
        mRecycler.setAdapter(cityAdapter);
        setListener();
    }

    private void setListener(){
        mLinearLocation.setOnClickListener(v->{
            AutoTrackerAgent.onViewClick(v);
            Intent intent = new Intent();
            intent.putExtra("city_code",cityCode);
            intent.putExtra("city_name",areaName);
            // Returns the current-location district with the result code that
            // LocationTrackFragment checks.
            setResult(10102,intent);
            finish();
        });
        mTvSelectCity.setOnClickListener(v->{
            AutoTrackerAgent.onViewClick(v);
            // With a city open, the header steps back to cityList, which was saved when that city
            // was tapped, and shows mProvince; otherwise it shows the province list labelled 全国.
            if (mCityArea != null) {
                cityAdapter.setList(cityList);
                mTvSelectCity.setText(mProvince);
                mCityArea = null;
            }else {
                cityAdapter.setList(provinceList);
                mTvSelectCity.setText("全国");
            }
        });
        cityAdapter.setOnItemClickListener(item->{
            if (item != null) {
                    // An empty pids marks a province. Any other item is kept in mCityArea, and the
                    // adapter's current children list is copied into cityList for the header's
                    // step back.
                    if (TextUtils.isEmpty(item.pids)) {
                        //点击省份的回调
                        mProvince = item.name;
                    }else {
                        this.mCityArea = item;
                        //点击城市列表
                        if (!TextUtils.isEmpty(item.pids)) {
                            cityList = new ArrayList<>(cityAdapter.getChildrenBeanList());
                        }
                    }
                    // The number of comma-separated ids in pids sets the level: two ends the
                    // choice and returns the item, fewer loads its children. For example, an empty
                    // pids or "1" splits into one part, while "1,2" splits into two.
                    if (item.pids.split(",").length == 2) {
                        //点击的是某个地级市区
                        Intent intent = new Intent();
                        intent.putExtra("city_code",item.code);
                        intent.putExtra("city_name",item.name);
                        setResult(10102,intent);
                        finish();
                    }else {
                        mTvSelectCity.setText(item.name);
                        loadData(item.id);
                    }
            }
        });

        editCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                // Any non-empty text runs a search; cleared text cancels a pending search and
                // returns to the province root.
                if (!TextUtils.isEmpty(name)) {
                    searchCity(name);
                }else {
                    if (searchDisposable != null) {
                        searchDisposable.dispose();
                    }
                    mTvSelectCity.setText("全国");
                    cityAdapter.setList(provinceList);
                    mCityArea = null;
                }
            }
        });

    }

    /**
     * A search is issued on each text change. The previous pending search is disposed first, so
     * only the reply for the latest text is shown.
     */
    private void searchCity(String name){
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        Disposable disposable = Api.getInstance().service.searchAreaCode(name)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(listTResult -> {
                    // A null data leaves the current list on screen.
                    if (listTResult.data != null) {
                        cityAdapter.setList(listTResult.data);
                        mRecycler.scrollToPosition(0);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
        // Kept apart so that the next search, or cleared text, can cancel just this request; it is
        // also added to disposables for onDestroy.
        searchDisposable = disposable;
        disposables.add(disposable);
    }

    private void loadData(int pid){
        Disposable loadCode = Api.getInstance().service.getAreaCode(pid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listTResult -> {
                    // Only the root request (pid 0) adds to provinceList, and onCreate makes that
                    // request once; replies for child levels only replace what the adapter shows.
                    if (pid == 0) {
                        provinceList.addAll(listTResult.data);
                    }
                    cityAdapter.setList(listTResult.data);
                    mRecycler.scrollToPosition(0);
                }, throwable -> {
                    throwable.printStackTrace();
                });
        disposables.add(loadCode);
    }

    private void setEditHint(){
        // Of the three leading spaces, the first is replaced by the search icon through the span
        // over range 0 to 1, and the rest leave a gap before the text.
        SpannableString spannableString = new SpannableString("   输入区县名称");
        Drawable drawable = getResources().getDrawable(R.mipmap.tm_qing_news_switch_city_search);
        // The drawable is given its own size as bounds, because the span draws it within those
        // bounds.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan,0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        editCity.setHint(spannableString);
    }

    private void initLocation() {
        // 定位失败时显示默认区县
        AMapLocationListener mLocationListener = aMapLocation -> {
            // Only a successful fix replaces areaName and cityCode; otherwise the label shows the
            // defaults.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    areaName = aMapLocation.getDistrict();
                    cityCode = aMapLocation.getAdCode();
                    tvCity.setText(areaName);
                }else {
                    tvCity.setText(areaName);
                }
            }else {
                tvCity.setText(areaName);
            }
        };
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        //该方法默认为false。
        mLocationOption.setOnceLocation(true);
        //初始化AMapLocationClient
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //停止定位后，本地定位服务并不会被销毁
        mLocationClient.stopLocation();
        //启动定位
        mLocationClient.startLocation();
    }
    @Override
    protected void onDestroy() {
        // Cancels pending area and search requests so that no reply touches the views after
        // destroy, then stops and releases the location client.
        disposables.clear();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
}

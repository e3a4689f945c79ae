/*
 * Shows current, hourly and daily weather for a city, taking the city first from the AMap location
 * client and later from a city picker. onActivityCreated sets up the adapters and the location
 * client, then starts location at once below API 23 or goes through runtime permission checks.
 * Each successful fix records the city, and the flag first lets only one fix start a query until a
 * query fails. getWeather fetches the weather asynchronously and parses it into weatherEntity, and
 * showWeather copies it into the views and the lists behind both adapters.
 */
package com.pelnelix.ventures.tm_weather.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.tm_weather.R;
import com.pelnelix.ventures.tm_weather.adapter.TM24WeatherAdapter;
import com.pelnelix.ventures.tm_weather.adapter.TMWeatherAdapter;
import com.pelnelix.ventures.tm_weather.entity.TMCityEntity;
import com.pelnelix.ventures.tm_weather.entity.TMWeatherEntity;
import com.pelnelix.ventures.tm_weather.retrofit.RetrofitAPIManager;
import com.pelnelix.ventures.tm_weather.utils.PermissionUtils;
import com.pelnelix.ventures.tm_weather.widget.NoScrollListView;
import com.zaaach.citypicker.CityPickerBuilder;
import com.zaaach.citypicker.adapter.OnPickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TMWeatherFragment extends TMFragment implements AMapLocationListener {
    /**
     * Created in onActivityCreated, started there, in readExternalStorage or after a granted
     * permission result, and released in onDestroyView.
     */
    public AMapLocationClient mlocationClient;
    /**
     * Updated on every successful fix and handed to the city picker as its current city; a city
     * picked from the list does not change it.
     */
    public String CurrentCity;
    public AMapLocationClientOption mLocationOption = null;
    private TextView degreeTv, cityTv, weatherTv, airQualityTv, humidityTv, pm25Tv, windTv;
    private ImageView degreeIv;
    private NoScrollListView futureLv;
    private TMWeatherAdapter adapter;
    private TM24WeatherAdapter adapter24;
    /**
     * These lists are created once and given to their adapters, so showWeather refills these same
     * instances rather than replacing them, or the adapters would not see new data.
     */
    private ArrayList<TMWeatherEntity.DailyBean> futures;
    private ArrayList<TMWeatherEntity.HourlyBean> hourlyBeans;
    private RecyclerView recyclerView;
    private TMCityEntity cityEntity;
    /**
     * Gates getWeather so that fixes arriving every 2000 ms start only one query; cleared after
     * that query starts and set again when a query fails.
     */
    private boolean first = true;
    private ScrollView scrollView;
    private TMWeatherEntity weatherEntity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_weather_fragment_layout, container, false);
        degreeTv = (TextView) view.findViewById(R.id.degree_tv);
        degreeIv = (ImageView) view.findViewById(R.id.degree_iv);
        cityTv = (TextView) view.findViewById(R.id.city_tv);
        weatherTv = (TextView) view.findViewById(R.id.weather_tv);
        airQualityTv = (TextView) view.findViewById(R.id.air_quality_tv);
        pm25Tv = (TextView) view.findViewById(R.id.pm25_tv);
        windTv = (TextView) view.findViewById(R.id.wind_tv);
        humidityTv = (TextView) view.findViewById(R.id.humidity_tv);
        futureLv = (NoScrollListView) view.findViewById(R.id.future_weather_lv);
        LinearLayout cityChangeBtn = (LinearLayout) view.findViewById(R.id.city_change_btn);
        // The fragment itself is the click listener, so a tap on this button arrives in onClick
        // below.
        cityChangeBtn.setOnClickListener(this);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adapters are attached here, after onCreateView has found the list views they fill.
        futures = new ArrayList<>();
        adapter = new TMWeatherAdapter(getContext(), futures);
        futureLv.setAdapter(adapter);
        hourlyBeans = new ArrayList<>();
        adapter24 = new TM24WeatherAdapter(getContext(), hourlyBeans);
        recyclerView.setAdapter(adapter24);
        mlocationClient = new AMapLocationClient(getContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // Below API 23 permissions are granted at install, so location starts at once; otherwise
        // the two checks below decide when it starts.
        if (Build.VERSION.SDK_INT < 23) {
            mlocationClient.startLocation();
        } else {
            accessFineLocation();
            readExternalStorage();
        }

    }

    /**
     * Shared by both permission checks, each of which overwrites it before reading it.
     */
    int checkSelfPermission;

    /**
     * 获取定位权限
     */

    public void accessFineLocation() {
        // The same index, 5, selects the permission, the request code and the tip taken from
        // R.array.permissions.
        String permission = PermissionUtils.requestPermissions[5];
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(getContext(),
                    permission);
        } catch (RuntimeException e) {
            // If the check throws, nothing is requested and location is not started from here.
            return;
        }
        // When the permission is already held this method does nothing more; location is then
        // started by readExternalStorage or by a granted permission result.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(), permission)) {
                shouldShowRationale("定位不可用", getActivity(), 5, permission);
            } else {
                requestPermissions(new String[]{PermissionUtils.requestPermissions[5]}, 5);
            }
        }

    }

    /**
     * Checks the permission at index 7 the same way, and on API 23 and above is the only place
     * that starts location without waiting for a result, doing so when this permission is already
     * held. For example, with index 5 granted and index 7 not, location waits for the user to
     * grant the request.
     */
    public void readExternalStorage() {
        String permission = PermissionUtils.requestPermissions[7];
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(getContext(),
                    permission);
        } catch (RuntimeException e) {
            return;
        }
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(), permission)) {
                shouldShowRationale("存储空间不可用", getActivity(), 7, permission);
            } else {
                requestPermissions(new String[]{PermissionUtils.requestPermissions[7]}, 7);
            }
        } else {
            mlocationClient.startLocation();
        }

    }

    private void shouldShowRationale(String location, Activity activity, int requestPermissionsResult, final String requestPermission) {
        Resources rs = activity.getResources();
        // The tip is picked by the same index as the permission, 5 or 7.
        String permissionTip = rs.getStringArray(R.array.permissions)[requestPermissionsResult];
        showMessageOKCancel(activity, location,
                permissionTip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The repeated request always uses code 7; onRequestPermissionsResult
                        // ignores the code, so granting either permission from this dialog starts
                        // location.
                        requestPermissions(new String[]{requestPermission},
                                7);
                    }
                });
    }

    private void showMessageOKCancel(Activity activity, String location, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity).setTitle(location).setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null).create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for a single permission, so check every result that came back
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // An empty result array leaves granted false, so location starts only when at least one
        // result came back and all of them were granted.
        if (granted) {
            mlocationClient.startLocation();
        }
    }

    /**
     * 查询天气
     */
    private void getWeather(final String city) {
        // The city is sent as the single query parameter named city; enqueue runs the call in the
        // background and Retrofit delivers the callbacks on Android's main thread, where the views
        // can be touched.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("city", city);
        Call<JSONObject> call = RetrofitAPIManager.getInstance().getCommonAPIServiceConvertToJSONObject("http://jisutqybmf.market.alicloudapi.com").getWeather(map);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(@NonNull Call<JSONObject> call, @NonNull Response<JSONObject> response) {
                // The screen may have been left while the query was under way.
                if (!isAdded()) {
                    return;
                }
                JSONObject jsonObject = response.body();
                Gson gson = new Gson();
                if (jsonObject != null) {
                    try {
                        // Only the nested result object is parsed; if it is missing, getJSONObject
                        // throws and the screen keeps its previous data.
                        jsonObject = jsonObject.getJSONObject("result");
                        weatherEntity = gson.fromJson(jsonObject.toString(), TMWeatherEntity.class);
                        Log.i("QTK", jsonObject.toString());
                        if (weatherEntity != null) {
                            showWeather();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
                // The next location fix asks again.
                first = true;
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void showWeather() {
        degreeTv.setText(weatherEntity.getTemp() + "°");
        cityTv.setText(weatherEntity.getCity());
        weatherTv.setText(weatherEntity.getWeather());
        airQualityTv.setText(weatherEntity.getAqi().getQuality());
        // The icon is found by name: an img value of 3 looks up the mipmap resource w3 in this
        // package.
        int id = getResources().getIdentifier("w" + weatherEntity.getImg(), "mipmap", getContext().getPackageName());
        degreeIv.setImageResource(id);
        pm25Tv.setText(weatherEntity.getAqi().getIpm2_5());
        windTv.setText(weatherEntity.getWinddirect() + "  " + weatherEntity.getWindpower());
        humidityTv.setText(weatherEntity.getHumidity() + "%");
        // The contents are replaced in place and both adapters are then told the data changed.
        futures.clear();
        futures.addAll(weatherEntity.getDaily());
        hourlyBeans.clear();
        hourlyBeans.addAll(weatherEntity.getHourly());
        adapter.notifyDataSetChanged();
        adapter24.notifyDataSetChanged();
        cityTv.setFocusable(true);
        cityTv.setFocusableInTouchMode(true);
        cityTv.requestFocus();
        // The weather scroll view is made visible only after this method has filled it in.
        scrollView.setVisibility(View.VISIBLE);


    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        if (view.getId() == R.id.city_change_btn) {
            new CityPickerBuilder()
                    .setFragmentManager(getChildFragmentManager())
                    .setCurrentCity(CurrentCity)
                    .setHotCities(new String[]{"北京", "上海", "广州", "深圳", "成都", "重庆"})
                    .setOnPickListener(new OnPickListener() {
                        @Override
                        public void onPick(int position, String city) {
                            // A picked city is queried directly without touching CurrentCity or
                            // first; if that query fails, first is set again and the next location
                            // fix queries the located city instead.
                            getWeather(city);
                        }
                    }).show();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 marks a successful fix; any other code is only logged and leaves
            // CurrentCity and first unchanged.
            if (aMapLocation.getErrorCode() == 0) {
                CurrentCity = aMapLocation.getCity();
                // With fixes every 2000 ms, the fix at 0 s starts a query and those at 2 s, 4 s
                // and later do not, unless onFailure has set first again in between.
                if (first) {
                    getWeather(CurrentCity);
                    first = false;

                }
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * The client made in onActivityCreated stops and is released with the view.
     */
    @Override
    public void onDestroyView() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onDestroyView();
    }
}

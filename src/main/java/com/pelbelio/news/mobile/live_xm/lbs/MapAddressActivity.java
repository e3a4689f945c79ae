/*
 * Lets the user pick a place on an AMap map and returns its coordinates and address to the caller.
 * onCreate reads a starting latitude and longitude from the intent and starts a single location
 * request. Whether that request succeeds or fails, init prepares the geocoder, registers the
 * camera listener and moves the camera. Each time the camera stops, its centre becomes the chosen
 * point and a reverse-geocode request fills in the street text. The confirm button returns lat,
 * lng and addr with RESULT_OK, or shows a toast if no point is set yet.
 */
package com.pelbelio.news.mobile.live_xm.lbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

public class MapAddressActivity extends AppCompatActivity implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    MapView mapView;
    TextView locationTv;
    private AMap amap = null;
    /**
     * Hold the coordinates to centre on: first the intent extras, then the location fix, then
     * whatever updateLocation is given.
     */
    double lng = 0.0;
    double lat = 0.0;
    /**
     * Null until init runs updateLocation; replaced by the camera centre after each finished
     * camera move.
     */
    LatLng point;
    /**
     * Gates reverse geocoding in onCameraChangeFinish; it is set by init and by any map touch, and
     * is never reset to false.
     */
    private boolean isGeo = false;
    // 声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;

    GeocodeSearch geocoderSearch;
    /**
     * Last formatted address from reverse geocoding, returned as "addr"; null until a search
     * succeeds.
     */
    private String street;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_map_address);
        mapView = (MapView) findViewById(R.id.mapview);
        // MapView needs the activity lifecycle forwarded to it, here and in onResume, onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        locationTv = findViewById(R.id.location_tv);
        amap = mapView.getMap();
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        amap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                isGeo = true;
            }
        });

        // These defaults apply only when the caller passes no extras, and a successful location
        // fix replaces them.
        lat = getIntent().getDoubleExtra("lat", 30.4969792709);
        lng = getIntent().getDoubleExtra("lng", 104.047908783);
        ImageView back = findViewById(R.id.back_img);
        TextView backTv = findViewById(R.id.back_tv);
        TextView ensure = findViewById(R.id.ensure);
        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(backTv);
        CommonUtils.setTitleColor(ensure);
        back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        backTv.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        ensure.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // point stays null until the location callback has run init.
            if (point == null) {
                Toast.makeText(this, "获取位置失败，拖动地图试试", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            // 纬度
            data.putExtra("lat", point.latitude);
            // 经度
            data.putExtra("lng", point.longitude);
            // If no reverse geocode has succeeded yet, street is null and the addr extra is null
            // too.
            data.putExtra("addr", street);
            setResult(RESULT_OK, data);
            finish();
        });
        initLocation();

    }


    private void initLocation() {
        // 声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Error code 0 marks a usable fix, and its coordinates overwrite the ones taken
                // from the intent.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    MapAddressActivity.this.lat = amapLocation.getLatitude();
                    MapAddressActivity.this.lng = amapLocation.getLongitude();
                    init();
                } else {
                    Toast.makeText(MapAddressActivity.this, "获取位置信息失败", Toast.LENGTH_SHORT).show();
                    // the place the caller passed is shown instead
                    init();
                }
            }
        };

        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode, so the listener, and with it init, runs once per startLocation.
        mLocationOption.setOnceLocation(true);
        // The client is given the application context and is stopped and destroyed in onDestroy.
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * Geocoder and camera listener are created after a fix, or with the passed place when location
     * fails.
     */
    private void init() {
        amap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置地图模式
        amap.getUiSettings().setZoomControlsEnabled(true);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        isGeo = true;
        amap.setOnCameraChangeListener(this);
        updateLocation(lat, lng);
    }

    public void updateLocation(double latVal, double lngVal) {
        lat = latVal;
        lng = lngVal;
        // The camera animates to zoom level 15, and when it stops, onCameraChangeFinish geocodes
        // the new centre because init has set isGeo.
        point = new LatLng(lat, lng);
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(point, 15);
        amap.animateCamera(cu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }


    private void updateMapState(CameraPosition cameraPosition) {
        point = cameraPosition.target;
        // Searches within 200 metres of the centre, in the AMAP coordinate system; the answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);


    }

    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        // A camera move leads to a search only after init or a touch has set isGeo.
        if (isGeo) {
            updateMapState(arg0);
        }
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed search (rCode other than 1000) hands over a null result; like a null address it
        // leaves the previous street and label unchanged.
        RegeocodeAddress regeocodeAddress = result == null ? null : result.getRegeocodeAddress();
        if (regeocodeAddress != null) {
            street = regeocodeAddress.getFormatAddress();
            locationTv.setText(street);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}

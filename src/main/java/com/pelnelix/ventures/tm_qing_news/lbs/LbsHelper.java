/*
 * Runs one AMap single-shot, high-accuracy location request at a time and hands its result to
 * every listener that asked while it was pending. location queues the listener and, if no request
 * is running, builds a new client and posts a watchdog on a Handler. Whichever arrives first, the
 * SDK callback or the watchdog, goes through notifyListener, which releases the client, empties
 * the queue and reports the location, or null on timeout.
 */
package com.pelnelix.ventures.tm_qing_news.lbs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LbsHelper {

    /**
     * Kept below WATCH_TIME so the SDK's own network timeout can end the request before the
     * watchdog fires.
     */
    private static final long HTTP_TIME_OUT = 8000;//http请求超时时间
    private static final long WATCH_TIME = 10000;//开启监听的时间

    private CopyOnWriteArrayList<AMapLocationListener> mLocationListeners = new
            CopyOnWriteArrayList<AMapLocationListener>();
    private AMapLocationClient mLocationClient;
    private boolean mLocation;//是否正在定位

    private Handler mLocationHandler;

    private LbsHelper() {
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so that thread must have one, and the watchdog runs there.
        mLocationHandler = new Handler();
    }

    public static LbsHelper getInstance() {
        return LbsHelper.Holder.INSTANCE;
    }


    private static class Holder {
        private static final LbsHelper INSTANCE = new LbsHelper();
    }

    public void location(Context context, AMapLocationListener amapLocationListener) {
        // A null context returns before the listener is queued, so that listener is never called
        // back.
        if (context == null) {
            return;
        }
        // Queued before the busy check, so a caller arriving mid-request shares the pending result
        // instead of starting a second request.
        mLocationListeners.add(amapLocationListener);
        if (mLocation) {
            Log.e("TAGTAG", "正在定位当中,等待定位完成");
            return;
        }else{
            if(mLocationClient!=null){
                mLocationClient.stopLocation();
            }
        }
        mLocation = true;
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否单次定位。
        mLocationOption.setOnceLocation(true);
        // 设置是否等待设备wifi刷新
        mLocationOption.setOnceLocationLatest(true);
        //设置联网超时时间。
        mLocationOption.setHttpTimeOut(HTTP_TIME_OUT);
        //初始化client
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        //设置定位回调
        mLocationClient.setLocationListener(aMapLocation -> {
            // Cancelling the watchdog first stops a later timeout from reporting null to listeners
            // queued for the next request.
            mLocationHandler.removeCallbacks(mWatcherTask);
            Log.e("TAGTAG", "定位完成");
            notifyListener(aMapLocation);
        });
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        mLocationHandler.postDelayed(mWatcherTask, WATCH_TIME);
    }

    //定位超时后以空结果通知监听者
    private Runnable mWatcherTask = () -> {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        notifyListener(null);
    };

    private void notifyListener(AMapLocation amapLocation) {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // The snapshot lets the live list be cleared, and refilled by listeners, without touching
        // the list being iterated.
        List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>(mLocationListeners);
        mLocationListeners.clear();
        // Cleared before notifying, so a location call made from inside a listener starts a new
        // request.
        mLocation = false;
        for (AMapLocationListener amapLocationListener : listeners) {
            amapLocationListener.onLocationChanged(amapLocation);
        }
    }

    public void destroy() {
        // The pending request ends and its client is released. Listeners queued at this point
        // are not notified now; they get the result of the next location call.
        mLocationHandler.removeCallbacks(mWatcherTask);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocation = false;
    }
}

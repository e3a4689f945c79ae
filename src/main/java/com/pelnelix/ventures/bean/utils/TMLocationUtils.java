/*
 * Runs one AMap location fix and blocks the calling thread until the fix arrives or ten seconds
 * pass. The client is built and started on the main looper. Its listener fills a shared
 * TMLocationInfo and releases a one-count latch, and the caller then stops and destroys the client
 * and returns the info. Called on the main thread, it always times out, because the posted start
 * cannot run while that thread waits on the latch.
 */
package com.pelnelix.ventures.bean.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelnelix.ventures.bean.TMLocationInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 定位：用高德定位做一次定位并等待结果（阻塞，需在子线程调用）
 */
public class TMLocationUtils {

    /** 等待定位结果的最长时间（秒） */
    private static final int TIMEOUT = 10;
    /** 超时未得到结果时的错误码 */
    public static final int ERROR_TIMEOUT = -1;

    public static TMLocationInfo getLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        final TMLocationInfo info = new TMLocationInfo();
        // Preset so that a timeout, or a start that throws, returns ERROR_TIMEOUT; a fix that
        // arrives replaces it with AMap's own code.
        info.setErrorCode(ERROR_TIMEOUT);
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the main-thread runnable hand the client back to this thread,
        // because an inner class can only capture effectively final locals.
        final AMapLocationClient[] client = new AMapLocationClient[1];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AMapLocationClientOption option = new AMapLocationClientOption();
                    option.setNeedAddress(true);
                    option.setOnceLocation(true);
                    client[0] = new AMapLocationClient(appContext);
                    client[0].setLocationOption(option);
                    client[0].setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation location) {
                            if (location != null) {
                                info.setErrorCode(location.getErrorCode());
                                // Only code 0 copies the fix; any other code leaves the location
                                // and address fields unset, so callers must check the error code
                                // first.
                                if (location.getErrorCode() == 0) {
                                    info.setLocation(location);
                                    info.setCityCode(location.getCityCode());
                                    info.getAddressComponent().setProvince(location.getProvince());
                                    info.getAddressComponent().setCity(location.getCity());
                                    info.getAddressComponent().setDistrict(location.getDistrict());
                                }
                            }
                            // Counted down even for a null location, so the caller wakes at once
                            // instead of waiting out the timeout.
                            latch.countDown();
                        }
                    });
                    client[0].startLocation();
                } catch (Exception e) {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await(TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it; the info is returned
            // as far as it was filled.
            Thread.currentThread().interrupt();
        }
        if (client[0] != null) {
            client[0].stopLocation();
            client[0].onDestroy();
        }
        return info;
    }
}

/*
 * Wraps two AMap location clients in a lazily created singleton: one for repeated updates, one for
 * single requests. Every successful fix reaching any ILocationListener is stored as the last
 * location, which getLastLocation and isLocationSuccess read. Single-request listeners detach
 * themselves from the once client after their first result and then call the caller's onSuccess or
 * onFail.
 */
package org.quavetor.app.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.socks.library.KLog;

import org.quavetor.app.context.DiscloseApplication;

public class SyncLocationManager{
    private AMapLocationClient mCycleLocationClient;
    //单次的实例 可能有多个单次回调监听
    private AMapLocationClient mOnceLocationClient;
    private AMapLocation mLastLocation;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static SyncLocationManager mInstance;
    /**
     * Overrides nothing, so its only effect is recording successful fixes from the repeating
     * client.
     */
    private ILocationListener cycleLocationListener = new ILocationListener() {};


    public static SyncLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (SyncLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new SyncLocationManager();
                }
            }
        }
        return mInstance;
    }

    private SyncLocationManager() {
       init();
    }

    private void init() {
        // Both clients are built from the application context held in
        // DiscloseApplication.instance, which must be set first.
        mCycleLocationClient = new AMapLocationClient(DiscloseApplication.instance);
        mOnceLocationClient = new AMapLocationClient(DiscloseApplication.instance);

        mCycleLocationClient.setLocationOption(getLocationOption(false));
        mOnceLocationClient.setLocationOption(getLocationOption(true));
        mCycleLocationClient.setLocationListener(cycleLocationListener);
    }

    private void setLastLocation(AMapLocation aMapLocation) {
        mLastLocation = aMapLocation;
    }


    public AMapLocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * 单次定位
     */
    public void requestOnceLocation( OnceLocationListener listener) {
        KLog.e("开始定位");
        // A null listener is replaced by a no-op one, so a successful fix is still recorded as the
        // last location.
        mOnceLocationClient.setLocationListener(listener == null ? new SimpleLocationListener() : listener);
        mOnceLocationClient.startLocation();
    }

    public void startCycleLocation() {
        mCycleLocationClient.startLocation();
    }

    public void stopCycleLocation() {
        mCycleLocationClient.stopLocation();
    }

    private  void unRegisterOnceListener( OnceLocationListener listener) {
        mOnceLocationClient.unRegisterLocationListener(listener);
    }

    /**
     * 定位是否成功
     */
    public boolean isLocationSuccess(){
        // Only successful fixes are stored and nothing resets the field, so once true this stays
        // true.
        return mLastLocation != null;
    }

    private AMapLocationClientOption getLocationOption(boolean isOnce) {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        //设置为高精度定位模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // HTTP timeout of 30000 ms; the 2000 ms interval below matters only for the repeating
        // client, since isOnce makes the other stop after one fix.
        mOption.setHttpTimeOut(30000);
        //设置定位间隔, 单位毫秒
        mOption.setInterval(2000);
        //设置是否返回地址信息
        mOption.setNeedAddress(true);
        //设置是否只定位一次
        mOption.setOnceLocation(isOnce);
        mOption.setOnceLocationLatest(isOnce);
        //设置网络请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        return mOption;
    }



    abstract static class ILocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // An error code of 0 counts as success; anything else, or a null location, is a
            // failure.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {

                KLog.e("定位成功:" + amapLocation.getAddress() + ",,," + amapLocation.getLatitude() + "," + amapLocation.getLongitude());
                // Stored before the subclass hook runs, so getLastLocation inside
                // onLocationSuccess already returns this fix.
                SyncLocationManager.getInstance().setLastLocation(amapLocation);
                onLocationSuccess(amapLocation);
            } else {
                KLog.e("定位失败:" + (amapLocation == null ? "location is null" : (amapLocation.getErrorCode())));
                // A null location has no SDK code, so the fixed value 2333 is passed instead.
                onLocationFail(amapLocation != null ? amapLocation.getErrorCode() : 2333);
            }
        }

        public void onLocationSuccess(AMapLocation aMapLocation) {
        }
        public void onLocationFail(int errorCode) {
        }
    }
    public static abstract class OnceLocationListener extends ILocationListener {
         @Override
         public void onLocationSuccess(AMapLocation aMapLocation) {
             // Detaches from the once client before handing the result to the caller.
             SyncLocationManager.getInstance().unRegisterOnceListener(this);
             onSuccess(aMapLocation);
         }
         @Override
         public void onLocationFail(int errorCode) {
             SyncLocationManager.getInstance().unRegisterOnceListener(this);
             onFail(errorCode);
         }

         public abstract void onSuccess(AMapLocation aMapLocation);
         public abstract void onFail(int errorCode);
     }

    private class SimpleLocationListener extends OnceLocationListener{
        @Override
        public void onSuccess(AMapLocation aMapLocation) {
        }

        @Override
        public void onFail(int errorCode) {
        }
    }
}

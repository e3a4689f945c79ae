/*
 * A singleton that posts one log record per call. addMonitorApplog serialises the given JsonObject
 * to text, wraps it as the request body and sends it to the monitor path through a manager built
 * for that call. The reply reaches the callback tagged ADD_MONITOR_APPLOG.
 */
package com.pelnelix.ventures.nmgwywevxac.server.impl;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Reports a failed start-up call to the server's app log.
 */
public class TMAppAjaxModelImplMonitor {

    /**
     * The leading slash makes this path resolve from the host of BASE_URL; it is also the tag the
     * callback receives.
     */
    public static final String ADD_MONITOR_APPLOG = "/api/Monitor/addMonitorApplog";

    interface MonitorService {
        @POST(ADD_MONITOR_APPLOG)
        Observable<ResponseBody> addMonitorApplog(@Body RequestBody body);
    }

    private static TMAppAjaxModelImplMonitor instance;
    private final Context mContext;

    private TMAppAjaxModelImplMonitor(Context context) {
        mContext = context;
    }

    public static TMAppAjaxModelImplMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new TMAppAjaxModelImplMonitor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A null log throws NullPointerException at toString before any request is made; the fields
     * are sent exactly as the caller put them into the object.
     */
    public void addMonitorApplog(JsonObject log, RxStringCallback callback) {
        TMApiManager manager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addInterceptor(new LogInterceptor())
                .build();
        manager.call(manager.create(MonitorService.class).addMonitorApplog(Utils.createJson(log.toString())), new RxSubscriber<String>(ADD_MONITOR_APPLOG, callback));
    }
}

/*
 * A singleton for start-up requests. Each method builds a fresh manager, creates the
 * AppAjaxService proxy and hands the observable to the manager with an RxSubscriber tagged by the
 * endpoint path, so one callback can serve several calls and tell the replies apart by tag.
 * getConfig posts the caller's JSON text as the body. The two start-config calls send start_id as
 * a query parameter and differ only in their path.
 */
package com.pelnelix.ventures.nmgwywevxac.server.impl;

import android.content.Context;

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
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's start-up calls on BASE_URL (taken per call, as GetConfigService may change it): the
 * config file by name, and the start (splash) config after the last start id the app has.
 */
public class TMAppAjaxModelImpl {

    /**
     * These constants also serve as the subscriber tags, so callers can compare the tag they
     * receive against them.
     */
    public static final String GET_START_CONFIG = "/api/Appconf/getStartConfig";
    public static final String GET_START_CONFIG_NEW = "/api/Appconf/getStartConfigNew";

    /**
     * The paths start with a slash, so Retrofit resolves them from the host of BASE_URL and
     * ignores any path the base url carries.
     */
    interface AppAjaxService {
        @POST(TMServerConfig.GET_CONFIG)
        Observable<ResponseBody> getConfig(@Body RequestBody body);

        @GET(GET_START_CONFIG)
        Observable<ResponseBody> getStartConfig(@Query("start_id") int startId);

        @GET(GET_START_CONFIG_NEW)
        Observable<ResponseBody> getStartConfigNew(@Query("start_id") int startId);
    }

    private static TMAppAjaxModelImpl instance;
    private final Context mContext;

    private TMAppAjaxModelImpl(Context context) {
        mContext = context;
    }

    /**
     * The first caller's application context is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static TMAppAjaxModelImpl getInstance(Context context) {
        if (instance == null) {
            instance = new TMAppAjaxModelImpl(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * All three calls share this setup, so the same adapter and logging interceptor apply to each,
     * and no headers are added.
     */
    private TMApiManager manager() {
        return new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addInterceptor(new LogInterceptor())
                .build();
    }

    /** json: {"file_name": …}; the answer is the config document itself. */
    public void getConfig(String json, RxStringCallback callback) {
        TMApiManager manager = manager();
        // The json argument must already be JSON text; Utils.createJson turns it into the request
        // body without further checking here.
        manager.call(manager.create(AppAjaxService.class).getConfig(Utils.createJson(json)), new RxSubscriber<String>(TMServerConfig.GET_CONFIG, callback));
    }

    public void getStartConfig(int startId, RxStringCallback callback) {
        TMApiManager manager = manager();
        // Example: getStartConfig(5, cb) requests /api/Appconf/getStartConfig?start_id=5 on the
        // host of BASE_URL, and cb receives the text tagged GET_START_CONFIG.
        manager.call(manager.create(AppAjaxService.class).getStartConfig(startId), new RxSubscriber<String>(GET_START_CONFIG, callback));
    }

    /** Answers {code:200, data:{id, adv_type, file_arr:[url…]}}. */
    public void getStartConfigNew(int startId, RxStringCallback callback) {
        TMApiManager manager = manager();
        // The query and tagging match getStartConfig; only the path and therefore the reply's
        // shape differ.
        manager.call(manager.create(AppAjaxService.class).getStartConfigNew(startId), new RxSubscriber<String>(GET_START_CONFIG_NEW, callback));
    }
}

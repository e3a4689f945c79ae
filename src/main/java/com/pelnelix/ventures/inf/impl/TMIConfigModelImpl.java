/*
 * A singleton that fetches a config document as text. Each getConfig call builds a fresh
 * TMApiManager with the logging interceptor and passes the response through an RxSubscriber tagged
 * with the url itself, so a callback shared by several requests can tell which one answered.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.TMIConfigModel;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * GETs a config document: an absolute url as it is, a relative one on BASE_URL.
 */
public class TMIConfigModelImpl implements TMIConfigModel {

    interface ConfigService {
        @GET
        Observable<ResponseBody> get(@Url String url);
    }

    private static TMIConfigModelImpl instance;
    private final Context mContext;

    private TMIConfigModelImpl(Context context) {
        mContext = context;
    }

    /**
     * Only the application context is kept, so the singleton never holds an activity; the first
     * caller's context is kept and later ones are ignored.
     */
    public static TMIConfigModelImpl getInstance(Context context) {
        if (instance == null) {
            instance = new TMIConfigModelImpl(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void getConfig(String url, RxStringCallback callBack) {
        // The manager is built on each call, so BASE_URL is read afresh and a base url changed
        // after start-up applies to the next request.
        TMApiManager tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addInterceptor(new LogInterceptor())
                .build();
        tmApiManager.call(tmApiManager.create(ConfigService.class).get(url), new RxSubscriber<String>(url, callBack));
    }
}

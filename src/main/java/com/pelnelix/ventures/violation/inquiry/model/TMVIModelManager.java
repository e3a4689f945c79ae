/*
 * Wraps the violation query endpoints in a Retrofit client built by TMApiManager. The constructor
 * configures the client once and creates the TMVIAPIService proxy. Each public method passes an
 * Observable to tmApiManager.call together with an RxSubscriber that forwards the raw string reply
 * to the given callback, without parsing it.
 */
package com.pelnelix.ventures.violation.inquiry.model;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Network calls of the violation query (server TMServerConfig.BASE_URL); answers go to the callback as they are
 */
public class TMVIModelManager {

    private final TMApiManager tmApiManager;
    private final TMVIAPIService service;

    /**
     * The client uses the RxJava2 call adapter, the Gson converter and a logging interceptor, with
     * caching turned off.
     */
    private TMVIModelManager(Context context) {
        tmApiManager = new TMApiManager.Builder(context)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .build();
        service = tmApiManager.create(TMVIAPIService.class);
    }

    /**
     * Builds a new manager and a new client on every call, so callers should not assume shared
     * state. The application context keeps no Activity alive.
     */
    public static TMVIModelManager getInstance(Context context) {
        return new TMVIModelManager(context.getApplicationContext());
    }

    public void getViolation(String json, RxStringCallback callback) {
        // The caller's JSON string becomes the request body through Utils.createJson;
        // "getViolation" is the label given to the subscriber.
        tmApiManager.call(service.getViolation(Utils.createJson(json)), new RxSubscriber<>("getViolation", callback));
    }

    public void getCities(RxStringCallback callback) {
        tmApiManager.call(service.getCities(), new RxSubscriber<>("getCities", callback));
    }
}

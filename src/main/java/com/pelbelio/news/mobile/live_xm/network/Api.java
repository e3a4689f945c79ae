/*
 * Keeps one Retrofit service and rebuilds it whenever TMServerConfig.BASE_URL differs from the
 * address it was made with, so a changed server takes effect on the next getInstance call. Callers
 * should fetch the service through getInstance each time rather than keep it.
 */
package com.pelbelio.news.mobile.live_xm.network;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The video module's server: ApiService on the app's base address (TMServerConfig.BASE_URL),
 * over the devkit's engine; built again when that address changes.
 */
public class Api {

    private static Api sInstance;

    public final ApiService service;
    private final String mBaseUrl;

    private Api(String baseUrl) {
        mBaseUrl = baseUrl;
        service = new Retrofit.Builder()
                .client(TmOkClient.getInstance().internalEngine())
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized, so two threads can't both build an instance at once.
     */
    public static synchronized Api getInstance() {
        String baseUrl = TMServerConfig.BASE_URL;
        if (sInstance == null || !sInstance.mBaseUrl.equals(baseUrl)) {
            sInstance = new Api(baseUrl);
        }
        return sInstance;
    }
}

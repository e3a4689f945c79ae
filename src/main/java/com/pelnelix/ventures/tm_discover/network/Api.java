/*
 * Keeps a single Retrofit ApiService for the discovery module. It is built with RxJava2 call
 * adapters and Gson conversion against whatever TMServerConfig.BASE_URL holds at build time.
 */
package com.pelnelix.ventures.tm_discover.network;

import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.config.TMServerConfig;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 发现模块的服务器：ApiService 在 TMServerConfig.BASE_URL 上，地址变了就重建
 */
public class Api {

    private static Api instance;

    public final ApiService service;
    private final String baseUrl;

    private Api(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new TMApiManager.Builder(null)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized Api getInstance() {
        // Comparing the stored URL with BASE_URL on every call rebuilds the service after the
        // server address changes. Callers should therefore reach service through getInstance
        // rather than keep an old Api.
        if (instance == null || !instance.baseUrl.equals(TMServerConfig.BASE_URL)) {
            instance = new Api(TMServerConfig.BASE_URL);
        }
        return instance;
    }
}

/*
 * Builds the news module's Retrofit service against TMServerConfig.BASE_URL with 15-second connect
 * and read timeouts. getInstance checks that address on every call and rebuilds everything when it
 * has changed. Callers should therefore reach service through getInstance each time rather than
 * keep it.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.config.TMServerConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The news module's server: ApiService on the app's base address (TMServerConfig.BASE_URL), built
 * again when that address changes.
 */
public class Api {

    private static Api sInstance;

    public final ApiService service;
    private final String mBaseUrl;

    private Api(String baseUrl) {
        mBaseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        service = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public static synchronized Api getInstance() {
        String baseUrl = TMServerConfig.BASE_URL;
        // Synchronized so that two threads seeing a new address don't both build a client at once.
        if (sInstance == null || !sInstance.mBaseUrl.equals(baseUrl)) {
            sInstance = new Api(baseUrl);
        }
        return sInstance;
    }
}

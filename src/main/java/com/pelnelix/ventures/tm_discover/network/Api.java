package com.pelnelix.ventures.tm_discover.network;

import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.config.TMServerConfig;

import okhttp3.HttpUrl;
import okhttp3.Request;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 发现模块的服务器：ApiService 在 TMServerConfig.BASE_URL 上，地址变了就重建。
 * 发往占位域名（保留域 .example，任何网络都解析不到）的请求改发到 BASE_URL 的同一路径。
 */
public class Api {

    private static Api instance;

    public final ApiService service;
    private final String baseUrl;

    private Api(String baseUrl) {
        this.baseUrl = baseUrl;
        HttpUrl base = HttpUrl.get(baseUrl);
        service = new TMApiManager.Builder(null)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url();
                    if (url.host().endsWith(".example")) {
                        url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                })
                .build()
                .create(ApiService.class);
    }

    public static synchronized Api getInstance() {
        if (instance == null || !instance.baseUrl.equals(TMServerConfig.BASE_URL)) {
            instance = new Api(TMServerConfig.BASE_URL);
        }
        return instance;
    }
}

package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.config.TMServerConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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
                .addInterceptor(chain -> chain.proceed(outside(chain.request())))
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
        if (sInstance == null || !sInstance.mBaseUrl.equals(baseUrl)) {
            sInstance = new Api(baseUrl);
        }
        return sInstance;
    }

    /**
     * The request, unless it goes to a placeholder host (under the reserved ".example" domain, which
     * no network resolves): then to the same path on the base address.
     */
    private Request outside(Request request) {
        HttpUrl url = request.url();
        if (!url.host().endsWith(".example")) {
            return request;
        }
        HttpUrl base = HttpUrl.get(mBaseUrl);
        return request.newBuilder().url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
    }
}

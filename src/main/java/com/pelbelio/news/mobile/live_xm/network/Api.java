package com.pelbelio.news.mobile.live_xm.network;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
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
        OkHttpClient client = TmOkClient.getInstance().internalEngine().newBuilder()
                .addInterceptor(chain -> chain.proceed(toBase(chain.request())))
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
     * A request to a placeholder host (the reserved ".example" domain, which no network resolves,
     * e.g. the statistics address) goes to the same path on the base address.
     */
    private Request toBase(Request request) {
        HttpUrl url = request.url();
        if (!url.host().endsWith(".example")) {
            return request;
        }
        HttpUrl base = HttpUrl.get(mBaseUrl);
        return request.newBuilder().url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()).build();
    }
}

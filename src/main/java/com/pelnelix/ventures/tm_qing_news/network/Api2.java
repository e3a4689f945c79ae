/*
 * Creates the SAAS server's Retrofit service once, on the first getService call, on the kit's
 * shared TmOkClient engine. The base address is read from TmOkClient.SAAS_V2 only at that moment,
 * so later changes to it are not seen.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The SAAS server's calls (TmOkClient.SAAS_V2), over the kit's shared client.
 */
public class Api2 {

    private final ApiService2 mService;

    private Api2() {
        String baseUrl = TmOkClient.SAAS_V2;
        mService = new Retrofit.Builder()
                .client(TmOkClient.getInstance().internalEngine())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .build()
                .create(ApiService2.class);
    }

    public static ApiService2 getService() {
        return SingleHolder.INSTANCE.mService;
    }

    /**
     * The holder class loads on the first getService call, so creation is lazy and happens once.
     */
    private static class SingleHolder {
        private static final Api2 INSTANCE = new Api2();
    }

    public interface ApiService2 {

        /**
         * Counts a play of a live (url ends with the live's id); the device is the member id, or the
         * Android id when nobody is logged in.
         */
        @FormUrlEncoded
        @POST
        Observable<BaseResult> addNums(@Url String url, @HeaderMap Map<String, Object> header, @Field("device_id") String deviceId);
    }
}

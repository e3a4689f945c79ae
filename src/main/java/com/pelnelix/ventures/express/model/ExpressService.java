/*
 * Declares the courier endpoints as Retrofit calls that return raw JsonObject, which callers
 * unpack themselves.
 */
package com.pelnelix.ventures.express.model;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.config.TMServerConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 快递查询接口（服务器地址 TMServerConfig.BASE_URL）：应答 {status, msg, result}，status 为 0 表示成功
 */
public interface ExpressService {

    /** 快递公司列表，result 为 [{name, type}] */
    @GET("express/type")
    Call<JsonObject> getCompanies();

    /** 物流信息，result 为 {number, type, deliverystatus, list:[{time, status}]} */
    @GET("express/query")
    Call<JsonObject> query(@Query("type") String type, @Query("number") String number);

    /**
     * Builds a new Retrofit and OkHttp client on each call, with 15-second timeouts and none of
     * TmOkClient's token or encryption headers.
     */
    static ExpressService create() {
        String url = TMServerConfig.BASE_URL;
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ExpressService.class);
    }
}

package com.pelnelix.ventures.tm_discover.network;

import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.TMWeather;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 发现模块的接口
 */
public interface ApiService {

    /** 一个发现页的版块及其服务 */
    @GET("fcfind/Api/getIndexList")
    Observable<Plates> getIndex(@Query("plate_id") int plateId);

    /** 区县当前天气 */
    @GET
    Observable<TMWeather> getWeather(@Url String url, @Query("area") String area);
}

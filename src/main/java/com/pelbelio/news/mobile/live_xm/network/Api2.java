/*
 * Builds one shared Retrofit proxy for the SaaS live-streaming endpoints in ApiService2, pointed
 * at whatever TmOkClient.SAAS_V2 holds when it is built. getService() creates it lazily through
 * the holder class. It rebuilds the proxy whenever SAAS_V2 no longer matches the URL the current
 * instance captured, so a reference kept from an earlier call keeps using the old host. Every
 * request goes through the OkHttp client that TmOkClient supplies. Gson turns JSON bodies into the
 * response types, and RxJava2 wraps each call in an Observable.
 */
package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.rep.LiveRep;
import com.pelbelio.news.mobile.base.rep.LiveTypeRep;
import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.ImageRequest;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Infos;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveImageConfig;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.UpdatePicRequest;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelnelix.ventures.devkit.network.TmOkClient;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * SAAS 的接口统一放到 这
 */
public class Api2 {

    /**
     * Built in the constructor, so every caller of getService() shares this Retrofit proxy and its
     * OkHttp connection pool while SAAS_V2 stays the same.
     */
    private ApiService2 mService;
    /**
     * Captured once per instance when the field initializer runs, which is before the constructor
     * body, so the builder below reads this copy. getService() later compares it with the live
     * SAAS_V2 to detect a host change.
     */
    private final String mBaseUrl = TmOkClient.SAAS_V2;

    private Api2() {

        // The client comes from TmOkClient, so the interceptors, timeouts and connection pool
        // configured there also apply to every call made through this proxy.
        OkHttpClient client = TmOkClient.getInstance().internalEngine();
        // Retrofit rejects a base URL whose path does not end in a slash, so SAAS_V2 must end with
        // one or this builder throws. Relative paths in ApiService2 then resolve under that path.
        // Gson encodes @Body objects and decodes responses, and the RxJava2 adapter returns a cold
        // Observable that sends the request only when subscribed.
        mService = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(mBaseUrl)
                .build()
                .create(ApiService2.class);
    }

    /**
     * Example: the holder was built while SAAS_V2 named host A. After SAAS_V2 becomes host B,
     * equals fails, so a new Api2 is built against B and stored, and later calls reuse it until
     * the value changes again.
     */
    public static ApiService2 getService() {
        // SAAS_V2 changes when the app config names another SaaS host: build for that one
        if (!Api2.SingleHolder.INSTANCE.mBaseUrl.equals(TmOkClient.SAAS_V2)) {
            // The previous instance is discarded, but any ApiService2 already handed out still
            // points at the old base URL.
            Api2.SingleHolder.INSTANCE = new Api2();
        }
        return Api2.SingleHolder.INSTANCE.mService;
    }

    /**
     * Holder idiom: INSTANCE is created lazily, only when getService() first touches this class,
     * not when Api2 itself is loaded; getService() replaces it when SAAS_V2 changes.
     */
    private static class SingleHolder {
        /**
         * volatile makes the replacement written by getService() visible to other threads that
         * read INSTANCE afterwards.
         */
        private static volatile Api2 INSTANCE = new Api2();
    }


    public interface ApiService2 {



        /**
         * channel_id, loginMeberId and plate_id are reference types, so passing null leaves each
         * one out of the query string. page is a primitive and is always sent.
         */
        @GET("live/api/index/lists")
        Observable<BaseRep<List<LiveDetailsRes>>> getLiveListV2(@HeaderMap Map<String, Object> headerMap,
                                                                @Query("channel_id") String channelId,
                                                                @Query("page") int page,
                                                                @Query("login_member_id") Integer loginMeberId,
                                                                @Query("plate_id") Integer plate_id);


        /**
         * uc中的直播次数
         * @return
         */
        @GET("live/api/UserLive/myList")
        Observable<HistoryListRep> getHistoryListV2(@HeaderMap Map<String, Object> headerMap, @QueryMap HashMap<String, Object> map);

        @GET("live/api/index/livecategory")
        Observable<LiveTypeRep> getLiveTypeListV2(@HeaderMap Map<String, Object> headerMap,
                                            @Query("channel_id") String channelId,
                                            @Query("user_id") int user_id);


        @FormUrlEncoded
        @POST("live/api/UserLive/liveonoff")
        Observable<LiveOnOffRep> openOffLiveV2(@HeaderMap Map<String, Object> headerMap,
                                             @Field("user_id") int user_id, @Field("live_id") int live_id,
                                             @Field("status") int status);
        /**
         * 七牛云直播类
         */
        @Multipart
        @POST("live/api/UserLive/addLive")
        Observable<LiveRep> createQiniuLiveV2(@HeaderMap Map<String, Object> headerMap,
                                            @PartMap HashMap<String, RequestBody> requestBodyMap,
                                            @Part MultipartBody.Part part);



        /**
         * 是否可以直播的权限
         * channel_id 频道ID
         * user_id 用户ID
         * @return
         */
        @GET("live/api/UserLive/getlivepermit")
        Observable<PermissonRep> getPermissionV2(@HeaderMap Map<String, Object> headerMap,
                                                 @QueryMap HashMap<String, Object> map);


        /**
         * 获取直播配置
         */
        @GET("saas/api/getConfig?service_code=fslive")
        Observable<TResult<LiveImageConfig>> getLiveConfig(@HeaderMap Map<String,Object> maps);


        /**
         * 发布图文直播
         *
         * @return
         */
        @POST("live/api/UserLive/sendImageText")
        Observable<BaseResult> sendLiveImageV2(@HeaderMap Map<String,Object> maps,@Body ImageRequest imageRequest);

        /**
         * 编辑图文直播
         * @param domain
         * @param updatePicRequest
         */
        @PUT("live/api/userLive/updateimgtxt")
        Observable<BaseResult> updateImageText(@Header("domain") String domain, @Body UpdatePicRequest updatePicRequest);

        @GET("live/api/userLive/imgtxt")
        Observable<TResult<GraphicResp>> imageTextList(@Header("domain") String domain, @Query("page") int page,
                                                       @Query("live_id") int liveId);
        /**
         * 删除直播图文
         * @param domain
         * @param updatePicRequest
         * @return
         */
        @HTTP(method = "DELETE", path = "live/api/userLive/deleteimgtxt", hasBody = true)
        Observable<BaseResult> delImageText(@Header("domain") String domain, @Body UpdatePicRequest updatePicRequest);

        //获取视频栏目集合
        @GET("live/api/index/platelist")
        Observable<List<VideoCategory>> getPlateList(@Header("domain") String domain);

        @GET("live/api/index/plateIndex")
        Observable<List<Live2Infos>> getPlateIndex(@Header("domain") String domain, @Query("plate_id") int plate_id);

        /**
         * plate_id and limit are longs and page an int, all always sent. The response is decoded
         * into a BaseRep wrapper, unlike getPlateList and getPlateIndex, which expect a bare JSON
         * array.
         */
        @GET("live/api/index/plateLive")
        Observable<BaseRep<List<Live2Details>>> getPlateLiveMore(@Header("domain") String domain, @Query("plate_id") long plate_id, @Query("page") int page, @Query("limit") long limit);
        /**
         * 预约提醒
         */
        @POST("live/api/subscribe/subscribeLive")
        Observable<BaseResult> subscribeLiveV2(@HeaderMap Map<String, Object> headerMap,
                                            @Body SubscribeLive body);

        /**
         * 预约提醒
         */
        @POST("live/api/subscribe/subscribeCode")
        Observable<BaseResult> subscribeCodeV2(@HeaderMap Map<String, Object> headerMap,
                                            @Body GetCode body);
    }

}

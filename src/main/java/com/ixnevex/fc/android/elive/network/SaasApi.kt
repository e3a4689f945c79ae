/*
 * Gives callers a Retrofit client for the live endpoints. The client is built lazily and rebuilt
 * whenever TmOkClient.SAAS_V2 differs from the address the cached client was built with. Every
 * request goes through devkit's internal OkHttp engine, bodies are parsed with Gson, and each call
 * returns an RxJava 2 Observable wrapped in TResp. The getter is synchronized, so concurrent
 * callers never build two clients at once, and the request runs only when the Observable is
 * subscribed.
 */
package com.ixnevex.fc.android.elive.network

import com.ixnevex.fc.android.elive.pojo.Comment
import com.ixnevex.fc.android.elive.pojo.CommentRes
import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveRoom
import com.ixnevex.fc.android.elive.pojo.OnlineCount
import com.ixnevex.fc.android.elive.pojo.Page
import com.ixnevex.fc.android.elive.pojo.Page2
import com.ixnevex.fc.android.elive.pojo.RespHeartId
import com.ixnevex.fc.android.elive.pojo.RoomDetails
import com.ixnevex.fc.android.elive.pojo.TResp
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.pelnelix.ventures.devkit.network.TmOkClient

import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The live room's SaaS API, through devkit's OkHttp engine with the member token. The address is TmOkClient.SAAS_V2:
 * TmDevkit sets it from the base config's fc_sass_v2, the live list updates it from the server config; rebuilt when the
 * address changes
 */
object SaasApi {

    /**
     * Normalized address the cached service was built for; compared on every access to detect a
     * change.
     */
    private var mBaseUrl: String? = null
    private var mService: Service? = null

    val service: Service
        @Synchronized get() {
            val baseUrl = TmOkClient.SAAS_V2.trimEnd('/') + "/"
            // A rebuild happens on first use or after the address changes; otherwise the same
            // service instance is returned.
            if (mService == null || baseUrl != mBaseUrl) {
                mService = Retrofit.Builder()
                    .client(TmOkClient.getInstance().internalEngine())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build()
                    .create(Service::class.java)
                // Recorded only after build succeeds, so if baseUrl rejects the address the old
                // state stays and the next access tries again.
                mBaseUrl = baseUrl
            }
            // Non-null here because the branch above assigns it whenever it was null.
            return mService!!
        }

    /**
     * Paths are relative to the base URL. List endpoints take 1-based page numbers as sent by
     * callers, with a page size.
     */
    interface Service {

        @GET("live/api/room/details")
        fun getRoomDetails(@Query("live_id") roomId: Long): Observable<TResp<RoomDetails>>

        /**
         * Other live rooms of the same plate/topic (recommended)
         */
        @GET("live/api/room/lists")
        fun getRoomList(
            @Query("plate_id") plateId: Long, @Query("platelive_id") themeId: Long,
            @Query("page") page: Int, @Query("size") size: Int
        ): Observable<TResp<Page2<LiveRoom>>>

        @GET("live/api/room/onlineCount")
        fun getOnlineCount(@Query("live_id") roomId: Long): Observable<TResp<OnlineCount>>

        @GET("live/api/room/lineUser")
        fun getLineUser(
            @Query("live_id") roomId: Long, @Query("page") page: Int, @Query("size") size: Int
        ): Observable<TResp<Page<LineUser>>>

        /**
         * Form-encoded POST; the response carries the request id that onlineHeart sends back.
         */
        @FormUrlEncoded
        @POST("live/api/online/requestId")
        fun getRequestId(@Field("device_id") deviceId: String, @Field("live_id") roomId: Long): Observable<TResp<RespHeartId>>

        /**
         * A null requestId is left out of the form body by Retrofit rather than sent as a literal
         * value.
         */
        @FormUrlEncoded
        @POST("live/api/online/heart")
        fun onlineHeart(
            @Field("live_id") roomId: Long, @Field("request_id") requestId: String?, @Field("device_id") deviceId: String
        ): Observable<TResp<Any>>

        /**
         * Comments come back paged; addComment posts a new one for the same live_id.
         */
        @GET("live/api/comment/lists")
        fun getComment(
            @Query("live_id") roomId: Long, @Query("page") page: Int, @Query("size") size: Int
        ): Observable<TResp<Page<Comment>>>

        @FormUrlEncoded
        @POST("live/api/comment/add")
        fun addComment(@Field("live_id") roomId: Long, @Field("content") content: String): Observable<TResp<CommentRes>>

        @GET("live/api/goods/lists")
        fun getLiveGoods(
            @Query("live_id") liveId: Long, @Query("page") page: Int, @Query("size") size: Int
        ): Observable<TResp<Page<LiveGoods>>>

        /**
         * Image-text entries of one live, paged the same way as the goods list.
         */
        @GET("live/api/imgtxt/lists")
        fun getImgTxtList(
            @Query("live_id") liveId: Long, @Query("page") page: Int, @Query("size") size: Int
        ): Observable<TResp<Page<TxtImgLive>>>

        /**
         * Token of the co-host room
         */
        @GET("live/api/rtc/roomToken")
        fun getQnRoomToken(@Query("live_id") roomId: Long): Observable<TResp<String>>
    }
}

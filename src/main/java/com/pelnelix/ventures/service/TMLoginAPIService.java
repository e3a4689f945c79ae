/*
 * Declares the Retrofit endpoints for account sign-up, verification codes, login and logout,
 * account cancellation, third-party login and fetching the app configuration. Each method returns
 * an RxJava 2 Observable of the raw ResponseBody, so callers parse the reply themselves. The
 * Retrofit instance must be built with an RxJava 2 call adapter for these return types to work.
 */
package com.pelnelix.ventures.service;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Paths that start with "/" resolve from the host root of the base URL, while paths without it
 * resolve relative to the base URL's own path. These two styles only hit the same server path when
 * the base URL has no path segment.
 */
public interface TMLoginAPIService {

    /**
     * 用户注册
     */
    @POST("member/login/register")
    Observable<ResponseBody> register(@Body RequestBody body);

    /**
     * 验证码获取
     */
    @POST("member/member/sendMsg")
    Observable<ResponseBody> getValidateCode(@Body RequestBody body);

    /**
     * 登陆
     */
    @POST("member/login/memberLogin")
    Observable<ResponseBody> login(@Body RequestBody body);

    /**
     * 退出登陆
     */
    @GET("member/login/memberLogout")
    Observable<ResponseBody> logout();

    /**
     * 注销
     */
    @GET("member/login/memberCancel")
    Observable<ResponseBody> cancellation();

    /**
     * 第三方登录
     */
    @POST("/member/login/anotherLogin/")
    Observable<ResponseBody> loginThird(@Body RequestBody body);


    /**
     * app初始化
     */
    @GET("/api/Configs/getConfigs")
    Observable<ResponseBody> getConfigs();


    /**
     * 获取验证码新接口
     */
    @POST("/member/member/sendMsgV2")
    Observable<ResponseBody> sendMsgV2(@Body RequestBody body);


}

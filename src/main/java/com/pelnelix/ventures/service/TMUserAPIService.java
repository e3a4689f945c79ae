/*
 * Declares the Retrofit endpoints for member data: favorites, browsing history, comments, push
 * messages, profile and password changes, and file uploads. Each method returns an RxJava 2
 * Observable of the raw ResponseBody. List reads are GET requests whose filters come from a query
 * map. Writes are POST requests that take a prebuilt RequestBody, so the caller picks the body
 * format and encoding.
 */
package com.pelnelix.ventures.service;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * As with the login service, paths with a leading "/" resolve from the base URL's host root and
 * the others resolve relative to the base URL's path.
 */
public interface TMUserAPIService {
    /**
     * 获取收藏
     */
    @GET("/member/Memberstar/getStarList/")
    Observable<ResponseBody> getCollection(@QueryMap Map<String, Object> options);

    /**
     * 添加收藏
     */
    @POST("/member/Memberstar/addStar/")
    Observable<ResponseBody> addCollection(@Body RequestBody requestBody);

    /**
     * 删除收藏
     */
    @POST("/member/Memberstar/deleteStar/")
    Observable<ResponseBody> deleteCollection(@Body RequestBody requestBody);

    /**
     * 修改头像
     */
    @POST("member/member/changeHeadPic")
    Observable<ResponseBody> changeHeadPic(@Body RequestBody body);


    /**
     * 更新用户信息
     */
    @POST("member/member/updateMember")
    Observable<ResponseBody> updateMember(@Body RequestBody body);


    /**
     * 验证验证码
     */
    @POST("member/member/checkCode")
    Observable<ResponseBody> checkCode(@Body RequestBody body);

    /**
     * 修改密码
     */
    @POST("member/member/updatePass")
    Observable<ResponseBody> updatePassword(@Body RequestBody body);

    /**
     * 获取文件上传的相关配置
     */
    @Headers("Content-Type: application/json")
    @POST("/api/Upload/getUploadConfig")
    Observable<ResponseBody> getUploadConfig(@Body RequestBody requestBody);

    /**
     * 文件上传
     */
    @Streaming
    @Multipart
    @POST("/api/Upload/fileUpload")
    Observable<ResponseBody> fileUpload(@Part("tm_encrypt_data") RequestBody uploadType, @Part MultipartBody.Part file);

    /**
     * 文件上传（不加密）
     */
    @Streaming
    @Multipart
    @POST("/api/Upload/fileUpload")
    Observable<ResponseBody> fileUploadNoEn(@Part("upload_type") RequestBody uploadType, @Part MultipartBody.Part file);


    /**
     * 删除浏览历史
     */
    @POST("/member/Memberhistory/deleteHistory/")
    Observable<ResponseBody> deleteHistory(@Body RequestBody requestBody);

    /**
     * 获取浏览历史
     */
    @GET("/member/Memberhistory/getHistoryList/")
    Observable<ResponseBody> getHistory(@QueryMap Map<String, Object> options);

    /**
     * 新增历史
     */
    @POST("/member/Memberhistory/addHistory/")
    Observable<ResponseBody> addHistory(@Body RequestBody body);

    /**
     * 删除评论
     */
    @POST("/member/Membercomment/deleteComment/")
    Observable<ResponseBody> deleteComment(@Body RequestBody body);

    /**
     * 新增评论
     */
    @POST("/member/Membercomment/addComment/")
    Observable<ResponseBody> addComment(@Body RequestBody body);

    /**
     * 获取评论列表
     */
    @GET("/member/Membercomment/getCommentList/")
    Observable<ResponseBody> getComment(@QueryMap Map<String, Object> options);

    /**
     * 校验原密码是否正确
     */
    @POST("member/member/checkPass")
    Observable<ResponseBody> checkPass(@Body RequestBody body);

    /**
     * 获取推送消息列表
     */
    @GET("/api/Jpush/getPushList/")
    Observable<ResponseBody> getMessage(@QueryMap Map<String, Object> options);


    /**
     * 阅读推送
     */
    @POST("/api/Jpush/readPush/")
    Observable<ResponseBody> readMessage(@Body RequestBody body);

    /**
     * 删除推送
     */
    @POST("/api/Jpush/deletePush/")
    Observable<ResponseBody> deleteMessage(@Body RequestBody body);

    /**
     * 根据用户编码，获取用户信息
     */
    @GET("/member/Member/getMemberInfo")
    Observable<ResponseBody> getMemberInfoNew(@Query("member_code") String member_code);

}

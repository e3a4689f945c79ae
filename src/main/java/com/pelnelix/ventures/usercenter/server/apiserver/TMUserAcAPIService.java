/*
 * Declares the user-center HTTP endpoints as a Retrofit service, so Retrofit builds the
 * implementation. Each method maps one server path to a call whose result arrives as an RxJava
 * Observable of the raw ResponseBody, and the caller parses the JSON. With Retrofit's RxJava
 * adapter, a request is sent when the Observable is subscribed, not when the method is called.
 * Most POST methods take a RequestBody built by the caller, so the caller picks its fields and
 * content type. editAddress and addAddress share one path, so only the body tells the server which
 * action is meant.
 */
package com.pelnelix.ventures.usercenter.server.apiserver;

import io.reactivex.Observable;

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

public interface TMUserAcAPIService {

    /**
     * 首页轮播
     *
     * @return
     */
    @GET("/member/adv/getAdvList.html")
    Observable<ResponseBody> getAdvList();


    /**
     * 注册或绑定手机时获取验证码
     *
     * @param
     * @return
     */
    @POST("/member/member/sendMsgV2")
    Observable<ResponseBody> sendMsgV2(@Body RequestBody requestBody);


    /**
     * 绑定手机号
     *
     * @param requestBody
     * @return
     */
    @POST("/member/member/bindMobile")
    Observable<ResponseBody> bindMobile(@Body RequestBody requestBody);

    /**
     * 第三方登录
     *
     * @param requestBody
     * @return
     */
    @POST("/Member/login/anotherLogin")
    Observable<ResponseBody> thirdLoginNotRequestPhone(@Body RequestBody requestBody);


    /**
     * 第三方登录获取
     *
     * @param requestBody
     * @return
     */
    @POST("/Member/login/anotherLoginV2")
    Observable<ResponseBody> thirdLogin(@Body RequestBody requestBody);

    /**
     * 修改密码
     *
     * @param requestBody
     * @return
     */
    @POST("/member/Member/updatePass")
    Observable<ResponseBody> updatePassword(@Body RequestBody requestBody);


    /**
     * 验证密码是否正确
     *
     * @param requestBody
     * @return
     */
    @POST("/member/login/getVerify")
    Observable<ResponseBody> getVerifyPwd(@Body RequestBody requestBody);


    @Multipart
    @POST("/api/Upload/imgUpload")
    Observable<ResponseBody> uploadFile(@Part MultipartBody.Part file);

    /**
     * 修改手机号
     *
     * @param requestBody
     * @return
     */
    @POST("/Member/member/changeMobile")
    Observable<ResponseBody> changeMobile(@Body RequestBody requestBody);


    /**
     * 获取地址列表
     *
     * @param requestBody
     * @return
     */
    @POST("/member/member/getShippingaddresslist")
    Observable<ResponseBody> getAddressList(@Body RequestBody requestBody);

    /**
     * 编辑地址
     *
     * @param requestBody
     * @return
     */
    @POST("/member/member/addEditaddress")
    Observable<ResponseBody> editAddress(@Body RequestBody requestBody);

    /**
     * 新增地址
     *
     * @param requestBody
     * @return
     */
    @POST("/member/member/addEditaddress")
    Observable<ResponseBody> addAddress(@Body RequestBody requestBody);

    /**
     * 删除地址
     *
     * @param requestBody
     * @return
     */
    @POST("/member/member/addressStatus")
    Observable<ResponseBody> deleteAddress(@Body RequestBody requestBody);

    /**
     * 删除历史浏览
     *
     * @param requestBody
     * @return
     */
    @POST("/member/Memberfootprint/deleteFootprint")
    Observable<ResponseBody> deleteHistory(@Body RequestBody requestBody);


    /**
     * 删除我的收藏
     *
     * @param requestBody
     * @return
     */
    @POST("/member/Memberstar/deleteStar")
    Observable<ResponseBody> deleteStarList(@Body RequestBody requestBody);

    /**
     * 清空我的收藏
     *
     * @param requestBody
     * @return
     */
    @POST("/member/Memberstar/clearStar")
    Observable<ResponseBody> clearCollection(@Body RequestBody requestBody);


    /**
     * 清空我的历史浏览
     *
     * @param requestBody
     * @return
     */
    @POST("/member/Memberfootprint/clearFootprint")
    Observable<ResponseBody> clearHistory(@Body RequestBody requestBody);

    /**
     * 第三方绑定
     *
     * @return
     */
    @POST("/Member/login/bindOtherLoginInfo")
    Observable<ResponseBody> bindOtherLoginInfo(@Body RequestBody requestBody);

    /**
     * 第三方取消绑定
     *
     * @return
     */
    @POST("/Member/Login/cancelBindInfo")
    Observable<ResponseBody> cancelBindInfo(@Body RequestBody requestBody);

    /**
     * 个人中心收藏夹分区统计
     */
    @GET("/member/memberstar/countStarAndFootprint.html")
    Observable<ResponseBody> getStarAndFootprint(@Query("member_code") String memberCode);

    /**
     * 进入个人中心获取每天第一次登陆的奖励积分
     */
    @GET("/member/Member/getMemberPointSign")
    Observable<ResponseBody> getMemberPointSign(@Query("member_code")String member_code);


    /**
     * 单独调用签到接口
     */
    @POST("/member/Member/memberPointSign")
    Observable<ResponseBody> memberPointSign(@Body RequestBody requestBody);

    /**
     * 获取照相机照片上传配置
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/api/Upload/getUploadConfig")
    Observable<ResponseBody> getUploadConfig(@Body RequestBody requestBody);
    /**
     * 去认证
     */
    @POST("/member/member/putCertificationdata")
    Observable<ResponseBody> putAuth(@Body RequestBody requestBody);
    /**
     * 基础url弹窗列表
     */
    @POST("/Api/Popup/getPopupList")
    Observable<ResponseBody> getPopupList(@Body RequestBody requestBody);
    /**
     * APP历史版本
     */
    @GET("/api/system/checkUpdateClient")
    Observable<ResponseBody> checkUpdateClient(@Query("version") String versionName,@Query("client_type") String client_type);
    /**
     * 配置
     */
    @GET("/api/Invite/getConfigs")
    Observable<ResponseBody> getInviteConfigs();

    /**
     * js 调用扫码邀请页面传个人信息
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/api/Invite/getMyinviteInfo")
    Observable<ResponseBody> getMyinviteInfo();

    /**
     * 邀请码
     */
    @Headers("Content-Type: application/json")
    @POST("/api/Invite/getUnitInviteCode")
    Observable<ResponseBody> getUnitInviteCode(@Body RequestBody requestBody);

    /**
     * 绑定邀请
     */
    @Headers("Content-Type: application/json")
    @POST("/api/Invite/addInvite")
    Observable<ResponseBody> addInvite(@Body RequestBody requestBody);

    /**
     * 背景图片
     */
    @GET("/api/system/getBackGroupPic")
    Observable<ResponseBody> getBackGroupPic();

    /**
     * 消息网关开关
     */
    @GET("/api/Configs/getConfigs")
    Observable<ResponseBody> getConfigs();

    /**
     * 用户隐私政策
     */
  @GET("/Member/Article/getPrivacyArticle.html")
  Observable<ResponseBody> getPrivacyArticle();


    /**
     * 关于我们
     */
    @GET("/Member/Article/getAboutUsArticle.html")
    Observable<ResponseBody> getAboutUsArticle();
    /**
     * 投诉
     */
    @POST("/Member/Memberopinion/addOpinionInfo.html")
    Observable<ResponseBody> addOpinionInfo(@Body RequestBody requestBody);
    /**
     * 个人中心版消息列表
     */
    @GET("member/membermessagepush/messageList")
    Observable<ResponseBody> messageList(@Query("page") int page,@Query("page_size") int page_size);


    /**
     * Takes no arguments and returns the article body unparsed, like getPrivacyArticle and
     * getAboutUsArticle above.
     */
    @GET("/Member/Article/getReliefArticle.html")
    Observable<ResponseBody> getReliefArticle();


    /**
     * 获取新的用户信息接口
     * @param memberCode
     * @return
     */
    @GET("/member/Member/getMemberInfo")
    Observable<ResponseBody> getMemberInfoNew(@Query("member_code") String memberCode);


    /**
     * Pages through the footprint list with five query parameters. The three int values are
     * primitives, so they always appear in the URL, while memberCode is dropped if null. For
     * example, index 1, memberCode "m1", page size 20, get_time_list 0 and returnType 1 give
     * ?index=1&member_code=m1&page_size=20&get_time_list=0&returnType=1.
     */
    @GET("/Member/Memberfootprint/getFootprintList.html")
    Observable<ResponseBody> getFootprintList(@Query("index") int index,
                                              @Query("member_code") String memberCode,
                                              @Query("page_size") int page_size,
                                              @Query("get_time_list") int get_time_list,
                                              @Query("returnType") int returnType);



    /**
     * Uses the same paging scheme as getFootprintList, with type in place of its last two values.
     * For example, index 2, page size 10 and type 0 give
     * ?index=2&member_code=...&page_size=10&type=0, and memberCode again drops out when null.
     */
    @GET("/Member/Memberstar/getStarList.html")
    Observable<ResponseBody> getStarList(@Query("index") int index,
                                              @Query("member_code") String memberCode,
                                              @Query("page_size") int page_size,
                                              @Query("type") int type);

}

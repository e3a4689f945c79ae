/*
 * Declares Retrofit endpoints for news items, themed topics, comments, likes, favourites, regions,
 * matrix accounts, points and click statistics. Each method returns an RxJava 2 Observable that
 * sends its request only when subscribed, and again on each new subscription. Paths without a
 * scheme resolve against the base URL of the Retrofit instance that builds this interface, while
 * methods with an @Url parameter take the whole address from the caller. @Query values go into the
 * URL, and @Field values, allowed only on @FormUrlEncoded methods, go into a form body. Many
 * endpoints come in pairs, one for ordinary items and one under the Theme paths, with identical
 * parameters.
 */
package com.pelnelix.ventures.tm_qing_news.network;

import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaPlate;
import com.pelnelix.ventures.tm_qing_news.pojo.AreaResp;
import com.pelnelix.ventures.tm_qing_news.pojo.AttenReturnBean;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetailsRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Menu;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityPostBean;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendResp;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.TMWeather;
import com.pelnelix.ventures.tm_qing_news.pojo.TResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Theme;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * 获取父级
     */
    @GET("fcinformation/Plate/v2plateList?status=1")
    Observable<PCategory> getCategory();

    /**
     * 获取版块列表
     */
    @GET("fcinformation/Api/getIndexList")
    Observable<Plates> getIndexList(@Query("plate_id") int plate_id,
                                    @Query("member_id") int member_id,
                                    @Query("area_code") String area_code,
                                    @Query("pageSize") int pageSize);

    /**
     * 获取区域列表
     */
    @GET("fcinformation/area/index?format=0")
    Observable<TResult<List<AreaResp>>> searchAreaCode(@Query("name") String name);

    /**
     * 获取地方城市code
     */
    @GET("fcinformation/area/index")
    Observable<TResult<List<AreaResp>>> getAreaCode(@Query("pid") int pid);


    /**
     * 获取地区信息
     */
    @GET("fcinformation/area/informationList")
    Observable<AreaPlate> getInformations(@Query("code") String code, @Query("index") int index);




    /**
     * 咨询列表
     */
    @FormUrlEncoded
    @POST("fcinformation/Information/informationListFront")
    Observable<InformationRes> getInformationList(@Field("plate_id") Integer plate_id,
                                                  @Field("index") int index,
                                                  @Field("member_id") int member_id,
                                                  @Field("page_size") int page_size,
                                                  @Field("state") int state,
                                                  @Field("key") String key,
                                                  @Field("area_code")String area_code);

    /**
     *  推荐列表
     */

    @GET
    Observable<RecommendResp> recommendList(@Url String url,
                                            @Query("app_id") String appId,
                                            @Query("type") String type,
                                            @Query("device_uuid") String devices,
                                            @Query("user_code") String locationInfo,
                                            @Query("index") int index
    );

    /**
     * 获取配置
     */
    @GET("fcinformation/AppConfig/getConf")
    Observable<TResult<AppConfig>> getAppConfig(@Query("config_id") int config_id);



    /**
     * 咨询详情
     */
    @GET("fcinformation/Information/informationInfoFront")
    Observable<InformationDetailsRes> getInfoDetails(@Query("information_id") int information_id,
                                                     @Query("member_id") Integer member_id,
                                                     @Query("matrix_id") int matrix_id);


    /**
     * 专题详情
     */
    @GET("fcinformation/Themeinformation/informationInfo")
    Observable<InformationDetailsRes> getThemeInfoDetails(@Query("information_id") int information_id,
                                                          @Query("member_id") Integer member_id);

    /**
     * 增加详情浏览数
     */
    @FormUrlEncoded
    @POST("fcinformation/Information/incNum")
    Observable<BaseResult> incInformationNum(@Field("member_id") int member_id,
                                             @Field("information_id") int information_id,
                                             @Field("words") String words);

    /**
     * 增加专题详情浏览数
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformation/incNum")
    Observable<BaseResult> incThemeInInformationNum(@Field("member_id") int member_id,
                                                    @Field("information_id") int information_id,
                                                    @Field("words") String words);



    /**
     * 根据地区获取天气情况
     */
    @GET
    Observable<TMWeather> getWeather(@Url String url, @Query("area") String area);

    /**
     * Posts a report as a form to the fcpublic module rather than fcinformation. The reporter's id
     * and name, the reported comment's id, text, author id and author name, a components string
     * and the report text are sent as eight fields. The three ids are long, unlike the int ids
     * used elsewhere in this interface, so values beyond the int range still fit. String fields
     * passed as null are dropped from the body, while the ids are always sent, even as 0, and the
     * reply is read as BaseResult.
     */
    @FormUrlEncoded
    @POST("fcpublic/report/save")
    Observable<BaseResult> report(@Field("member_id") long member_id,
                                  @Field("member_name") String member_name,
                                  @Field("comment_id") long comment_id,
                                  @Field("comment_content") String comment_content,
                                  @Field("comment_member_id") long comment_member_id,
                                  @Field("comment_member_name") String comment_member_name,
                                  @Field("components") String components,
                                  @Field("report_content") String report_content);

    /**
     * Sends a plate id and an authorize code as form fields and reads the reply as BaseResult, so
     * any verdict on the code comes only from what that result carries. The code travels in the
     * request body rather than the URL. plate_id is a primitive int and is always sent, even as 0,
     * while a null authorize_code is left out of the form entirely.
     */
    @FormUrlEncoded
    @POST("fcinformation/Api/checkAuthorizeCode")
    Observable<BaseResult> checkAuthorizeCode(@Field("plate_id") int plate_id, @Field("authorize_code") String authorize_code);

    /**
     * 获取个性化推荐数据
     */
    @POST
    Observable<List<PersonalityBean>> getPersonality(@Url String loginHost,
                                                     @Query("requestID") String app_code,
                                                     @Query("sceneID") String user_id,
                                                     @Query("userID") String model_id,
                                                     @Body PersonalityPostBean postBean);

    /**
     * 统计点击
     */
    @FormUrlEncoded
    @POST
    Observable<Object> tongji(@Url String url,
                              @Field("a") String a,
                              @Field("b") String b,
                              @Field("c") String c,
                              @Field("d") String d,
                              @Field("e") String e);

    /**
     * 发表评论
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/addComment")
    Observable<AddCommentRes> sendComment(@Field("information_id") int information_id,
                                          @Field("member_id") int member_id,
                                          @Field("comment_content") String comment_content,
                                          @Field("pid") Integer pid);

    /**
     * 发送专题评论
     */
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/addComment")
    Observable<AddCommentRes> sendThemeComment(@Field("information_id") int information_id,
                                               @Field("member_id") int member_id,
                                               @Field("comment_content") String comment_content,
                                               @Field("pid") Integer pid);

    /**
     * 详情评论列表
     */
    @GET("fcinformation/Comment/commentList")
    Observable<CommentRes> getCommentList(@Query("information_id") int information_id,
                                          @Query("login_member_id") int login_member_id,
                                          @Query("index") int index,
                                          @Query("page_size") int page_size,
                                          @Query("status") int status);

    /**
     * 专题评论列表
     */
    @GET("fcinformation/Themecomment/commentList")
    Observable<CommentRes> getThemeCommentList(@Query("information_id") int information_id,
                                               @Query("login_member_id") int login_member_id,
                                               @Query("index") int index,
                                               @Query("page_size") int page_size,
                                               @Query("status") int status);


    /**
     * 子评论列表
     */
    @GET("fcinformation/Comment/commentDetail")
    Observable<CommentRes> getSubCommentList(@Query("comment_id") int comment_id,
                                             @Query("login_member_id") int login_member_id,
                                             @Query("index") int index,
                                             @Query("page_size") int page_size,
                                             @Query("status") int status);

    /**
     * 专题子评论列表
     */
    @GET("fcinformation/Themecomment/commentDetail")
    Observable<CommentRes> getThemeSubCommentList(@Query("comment_id") int comment_id,
                                                  @Query("login_member_id") int login_member_id,
                                                  @Query("index") int index,
                                                  @Query("page_size") int page_size,
                                                  @Query("status") int status);



    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/addLike")
    Observable<BaseResult> addLike(@Field("comment_id") int comment_id,
                                   @Field("member_id") int member_id);

    /**
     * 专题评论点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/addLike")
    Observable<BaseResult> addThemeLike(@Field("comment_id") int comment_id,
                                        @Field("member_id") int member_id);

    /**
     * 取消评论点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Comment/deleteLike")
    Observable<BaseResult> deleteLike(@Field("comment_id") int comment_id,
                                      @Field("member_id") int member_id);

    /**
     * 取消专题评论点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themecomment/deleteLike")
    Observable<BaseResult> deleteThemeLike(@Field("comment_id") int comment_id,
                                           @Field("member_id") int member_id);

    /**
     * 文章点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationlike/addLike")
    Observable<BaseResult> addInformationLike(@Field("information_id") int information_id,
                                              @Field("member_id") int member_id);

    /**
     * 文章点赞取消
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationlike/deleteLike")
    Observable<BaseResult> deleteInformationLike(@Field("information_id") int information_id,
                                                 @Field("member_id") int member_id);

    /**
     * 专题点赞
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationlike/addLike")
    Observable<BaseResult> addThemeInformationLike(@Field("information_id") int information_id,
                                                   @Field("member_id") int member_id);

    /**
     * 专题点赞取消
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationlike/deleteLike")
    Observable<BaseResult> deleteThemeInformationLike(@Field("information_id") int information_id,
                                                      @Field("member_id") int member_id);


    /**
     * 收藏专题
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationstar/addStar")
    Observable<BaseResult> addThemeStar(@Field("information_id") int information_id,
                                        @Field("member_id") int member_id,
                                        @Field("native") String aNative,
                                        @Field("src") String src,
                                        @Field("paramStr") String paramStr,
                                        @Field("type") int type);

    /**
     * 取消收藏专题
     */
    @FormUrlEncoded
    @POST("fcinformation/Themeinformationstar/deleteStar")
    Observable<BaseResult> deleteThemeinStar(@Field("information_id") int information_id,
                                             @Field("member_id") int member_id);

    /**
     * 收藏文章
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationstar/addStar")
    Observable<BaseResult> addStar(@Field("information_id") int information_id,
                                   @Field("member_id") int member_id,
                                   @Field("native") boolean aNative,
                                   @Field("src") String src,
                                   @Field("paramStr") String paramStr,
                                   @Field("type") int type);

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("fcinformation/Informationstar/deleteStar")
    Observable<BaseResult> deleteStar(@Field("information_id") int information_id,
                                      @Field("member_id") int member_id);

    /**
     * 添加足迹
     */
    @FormUrlEncoded
    @POST("fcpublic/Memberfootprint/addfootprint")
    Observable<BaseResult> addFootprint(@Field("article_id") int article_id,
                                        @Field("member_id") int member_id,
                                        @Field("title") String title,
                                        @Field("intro") String intro,
                                        @Field("pic") String pic,
                                        @Field("app_id") String app_id,
                                        @Field("native") int aNative,
                                        @Field("paramStr") String paramStr,
                                        @Field("article_type") int article_type);

    /**
     * 删除评论
     */
    @GET("fcmatrix/appinfo/deleteComment")
    Observable<BaseResult> deleteComment(@Query("comment_id") int comment_id);
    /**
     * 是否有矩阵
     */
    @GET("fcmatrix/appmatrix/getIdentityMatrix")
    Observable<MatrixResp> getMatrixId(@Query("member_id") int member_id);

    /**
     * 获取发布菜单
     */
    @GET("fcmatrix/client/getPublishMenu")
    Observable<Menu> getPublishMenu(@Query("member_id") int member_id);

    /**
     * 获取配置
     */
    @GET("fcmatrix/appmatrix/getSetting")
    Observable<MatrixConfig> getSetting();

    /**
     * Follows a matrix account for a member with a GET whose two ids travel as query parameters,
     * so the request has no body. The reply parses into AttenReturnBean, while the matching
     * cancelFollowMatrix below reads only BaseResult, so code that handles both must treat the two
     * responses as different types. Both ids are primitive ints and are always present in the URL.
     */
    @GET("fcmatrix/api/followMatrix")
    Observable<AttenReturnBean> followMatrix(@Query("matrix_id") int matrix_id, @Query("member_id") int member_id);

    /**
     * Undoes followMatrix with the same matrix_id and member_id, also as a bodyless GET under
     * fcmatrix/api. Unlike the like and favourite endpoints above, which post forms, this follow
     * pair changes state through query parameters alone.
     */
    @GET("fcmatrix/api/cancelFollowMatrix")
    Observable<BaseResult> cancelFollowMatrix(@Query("matrix_id") int matrix_id, @Query("member_id") int member_id);

    /**
     * 增加视频浏览数
     */
    @FormUrlEncoded
    @POST("fcvideo/Video/incNum")
    Observable<BaseResult> incVideoNum(@Field("member_id") int member_id,
                                       @Field("video_id") int video_id,
                                       @Field("words") String words);
    /**
     * Reads one service record from the fcfind module by its id. The body comes wrapped in
     * TResult, the same generic wrapper used by getAppConfig and the area lookups, so the same
     * unwrapping applies to all of them. service_id is a primitive int and is always sent, even as
     * 0.
     */
    @GET("fcfind/Service/serviceInfo")
    Observable<TResult<ServiceInfo>> serviceInfo(@Query("service_id") int service_id);

    /**
     * Pages through the items of one theme: index and page_size pick the page, and status is sent
     * as given, all in the URL. The list arrives inside TResult<Theme> rather than the
     * InformationRes used by getInformationList. All four values are ints and are always sent,
     * even when 0.
     */
    @GET("fcinformation/Themeinformation/informationList")
    Observable<TResult<Theme>> queryThemeList(@Query("theme_id") int theme_id, @Query("index") int index, @Query("page_size") int page_size, @Query("status") int status);

    /**
     * Posts a point record as a form carrying the member id, an article id sent under the key
     * article, a from_component string and a type code. The three ints are always sent, and only
     * from_component can be dropped, when it is null. Unlike addFootprint and the favourite posts,
     * it carries no app id, native flag or paramStr.
     */
    @FormUrlEncoded
    @POST("fcpublic/Memberpoint/addPoint")
    Observable<BaseResult> addPoint(@Field("member_id")int member_id,
                                    @Field("article")int article,
                                    @Field("from_component")String from_component,
                                    @Field("type")int type);
}

/*
 * Declares Retrofit endpoints for video, short-video, album, comment, live-room and reporting
 * features, each returning an RxJava2 Observable that sends its request when subscribed. The
 * interface carries no base URL of its own. Relative paths resolve under the base URL of the
 * Retrofit instance that creates it, paths starting with a slash resolve from the host root, and
 * tongji takes its whole address from the caller. The annotation on each parameter decides how it
 * travels: as a query string, a url-encoded form field, a JSON or raw body, or a multipart part.
 * Boxed Integer parameters let callers leave a value out by passing null.
 */
package com.pelbelio.news.mobile.live_xm.network;

import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.AddPraiseResult;
import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.rep.LiveRep;
import com.pelbelio.news.mobile.base.rep.LiveTypeRep;
import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.live_xm.pojo.AdResult;
import com.pelbelio.news.mobile.live_xm.pojo.AddLiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.AddVideoCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumHeadResp;
import com.pelbelio.news.mobile.live_xm.pojo.AlbumList;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult2;
import com.pelbelio.news.mobile.live_xm.pojo.DeletePraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GetCode;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.ImageRequest;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.pojo.LiveFeature;
import com.pelbelio.news.mobile.live_xm.pojo.LiveLikeResult;
import com.pelbelio.news.mobile.live_xm.pojo.LiveOnOffRep;
import com.pelbelio.news.mobile.live_xm.pojo.LiveStarResult;
import com.pelbelio.news.mobile.live_xm.pojo.MatrixResp;
import com.pelbelio.news.mobile.live_xm.pojo.PicLivePage;
import com.pelbelio.news.mobile.live_xm.pojo.PraiseResult;
import com.pelbelio.news.mobile.live_xm.pojo.ShortCommentResp;
import com.pelbelio.news.mobile.live_xm.pojo.ShortVideoResp;
import com.pelbelio.news.mobile.live_xm.pojo.SubscribeLive;
import com.pelbelio.news.mobile.live_xm.pojo.TPageResult;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.pojo.VideoDetailRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoListRes;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {


    /**
     * config_id is a primitive, so it is always in the query, and the payload arrives wrapped in
     * TResult.
     */
    @GET("fcinformation/AppConfig/getConf")
    Observable<TResult<AppConfig>> getAppConfig(@Query("config_id") int config_id);


    /**
     * A null plate_name is left out of the query instead of being sent empty.
     */
    @GET("fcvideo/Api/getAd")
    Observable<AdResult> getAd(@Query("plate_name") String plate_name);


    /**
     * type is boxed and dropped from the query when null, while status and version are always
     * sent.
     */
    @GET("fcvideo/Plate/plateList")
    Observable<ApiRes<List<VideoCategory>>> getCategory(@Query("status") int status, @Query("version") int version, @Query("type") Integer type);


    /**
     * video_id and matrix_id are always sent. member_id and area_code are omitted from the query
     * when the caller passes null.
     */
    @GET("fcvideo/video/videoInfoFront")
    Observable<VideoDetailRes> getVideoDetail(@Query("video_id") int video_id, @Query("member_id") Integer member_id, @Query("area_code") String area_code, @Query("matrix_id") int matrix_id);

    /**
     * plate_id and state are always sent. member_id and area_code appear only when non-null, so
     * the same call serves callers with and without a member id.
     */
    @GET("fcvideo/Api/getIndexList")
    Observable<VideoPlateResult> getVideoFirstList(@Query("plate_id") int plate_id, @Query("member_id") Integer member_id, @Query("state") int state, @Query("area_code") String area_code);

    /**
     * index and page_size select the slice of the plate's list, and both are always sent.
     * member_id and area_code follow the same null-omission rule as getVideoFirstList.
     */
    @GET("fcvideo/Video/videoList")
    Observable<VideoListRes> getVideoMoreList(@Query("plate_id") int plate_id, @Query("index") int index, @Query("page_size") int page_size, @Query("member_id") Integer member_id, @Query("state") int state, @Query("area_code") String area_code);


    /**
     * The leading slash makes this path absolute. With a base URL whose path is /app/, Retrofit
     * sends this request to /fcpublic/Memberpoint/addPoint on the same host, not to
     * /app/fcpublic/Memberpoint/addPoint as a relative path like addfootprint below would be.
     */
    @FormUrlEncoded
    @POST("/fcpublic/Memberpoint/addPoint")
    Observable<BaseResult> addPoint(@Field("member_id") int member_id, @Field("article") int article, @Field("from_component") String from_component, @Field("type") int type);


    /**
     * isnative goes out as the form field native, and article_type is omitted when null. Any
     * String field passed as null is left out of the body rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("fcpublic/Memberfootprint/addfootprint")
    Observable<BaseResult> addFootprint(@Field("article_id") int article_id, @Field("member_id") int member_id, @Field("title") String title, @Field("intro") String intro, @Field("pic") String pic, @Field("app_id") String app_id,
                                        @Field("native") int isnative, @Field("paramStr") String paramStr, @Field("article_type") Integer article_type);

    /**
     * 收藏
     *
     * @return
     */
    @FormUrlEncoded
    @POST("fcvideo/Videostar/addStar")
    Observable<PraiseResult> addStar(@Field("video_id") int video_id, @Field("member_id") int member_id
            , @Field("native") boolean isnative, @Field("src") String src, @Field("paramStr") String paramStr);

    /**
     * 取消收藏
     *
     * @return
     */
    @FormUrlEncoded
    @POST("fcvideo/Videostar/deleteStar")
    Observable<DeletePraiseResult> deleteStar(@Field("video_id") int video_id, @Field("member_id") int member_id);

    /**
     * 点赞
     *
     * @param map
     * @param body
     * @return
     */
    @POST("fcvideo/Videolike/addLike")
    Observable<AddPraiseResult> addVideoPraise(@HeaderMap Map<String, String> map, @Body RequestBody body);

    /**
     * 取消点赞
     *
     * @param map
     * @param body
     * @return
     */
    @POST("fcvideo/Videolike/deleteLike")
    Observable<APIResult<List<String>>> deleteVideoPraise(@HeaderMap Map<String, String> map, @Body RequestBody body);

    /**
     * As with the video like calls above, the caller builds the RequestBody, so its content type
     * and encoding come from the caller. Every value in the header map must be non-null or
     * Retrofit throws before sending.
     */
    @POST("fcvideo/Comment/addLike")
    Observable<AddPraiseResult> addCommentPraise(@HeaderMap Map<String, String> map, @Body RequestBody body);

    /**
     * Answers with APIResult wrapping a list of strings, not AddPraiseResult, so callers of the
     * add and delete pair handle two response shapes.
     */
    @POST("fcvideo/Comment/deleteLike")
    Observable<APIResult<List<String>>> deleteCommentPraise(@HeaderMap Map<String, String> map, @Body RequestBody body);

    /**
     * pid is a String here and is omitted when null, whereas commentVideo sends pid as an int that
     * is always present.
     */
    @FormUrlEncoded
    @POST("fcvideo/Comment/addComment")
    Observable<AddVideoCommentRes> addVideoComment(@Field("video_id") int video_id, @Field("member_id") int member_id, @Field("pid") String pid, @Field("comment_content") String comment_content);


    /**
     * @param id           视频ID
     * @param class_id     内容ID
     * @param plate_id     平台ID
     * @param member_id    用户ID
     * @param refer_id     推荐Id
     * @param page         分页
     * @param per_page     分页大小
     * @return
     */
    @GET("fcmatrix/client/getShortVideoItems")
    Observable<ShortVideoResp> getShortVideoItems(@Query("class") int class_id, @Query("type") int plate_id, @Query("id") int id,
                                                  @Query("member_id") Integer member_id, @Query("video_id") int refer_id,
                                                  @Query("page") int page, @Query("per_page") int per_page);

    /**
     * 视频评论接口
     * @param video_id
     * @param pid
     * @param member_id
     * @param page
     * @param per_page
     * @return
     */

    @GET("fcmatrix/client/getVideoComments")
    Observable<ShortCommentResp> getVideoComments(@Query("video_id") int video_id, @Query("pid") int pid, @Query("member_id") int member_id,
                                                  @Query("page") int page, @Query("per_page") int per_page);
    /**
     * 获取矩阵id
     */
    @GET("fcmatrix/appmatrix/getIdentityMatrix")
    Observable<MatrixResp> getMatrixId(@Query("member_id") int member_id);
    /**
     * 关注矩阵
     * @return
     */
    @GET("/fcmatrix/api/followMatrix")
    Observable<BaseResult> followMatrix(@Query("matrix_id") int matrix_id, @Query("member_id") int member_id);

    /**
     * 取消关注矩阵
     * @return
     */
    @GET("/fcmatrix/api/cancelFollowMatrix")
    Observable<BaseResult> cancelFollowMatrix(@Query("matrix_id") int matrix_id, @Query("member_id") int member_id);
    /**
     * 点赞视频
     * @param id 视频ID
     * @param member_id 用户ID
     * @return
     */
    @GET("fcmatrix/client/likeVideo")
    Observable<BaseResult> likeVideo(@Query("id") int id, @Query("member_id") int member_id);



    /**
     * 预约提醒
     */
    @POST("/videoa01/Subscribe/subscribeCode")
    Observable<BaseResult> subscribeCode(@Body GetCode body);


    /**
     * 添加文章点赞
     *
     * @return
     */
    @FormUrlEncoded
    @POST("videoa01/Newslike/newsLike")
    Observable<LiveLikeResult> likeLive(@Field("news_id") int news_id,
                                        @Field("member_id") int member_id);

    /**
     * 添加收藏
     *
     * @return
     */
    @FormUrlEncoded
    @POST("videoa01/Newsstar/newsStar")
    Observable<LiveStarResult> starLive(@Field("news_id") int news_id,
                                        @Field("member_id") int member_id, @Field("native") int isNative,
                                        @Field("src") String src, @Field("paramStr") String paramStr);

    /**
     * 获取直播详情
     *
     * @param news_id
     * @param login_member_id
     * @param member_code     会员码
     * @return
     */
    @GET("videoa01/Api/livenewsdetail")
    Observable<LiveDetailsRes> getLiveDetails(@Query("news_id") int news_id, @Query("login_member_id") Integer login_member_id, @Query("member_code") String member_code);

    /**
     * 获取直播图文列表
     *
     * @param news_id
     * @param page
     * @param page_size
     * @return
     */
    @GET("videoa01/api/getLiveImageTextList")
    Observable<TResult<PicLivePage>> getLiveImageTextList(@Query("news_id") int news_id, @Query("page_size") int page_size,
                                                          @Query("page") int page);

    /**
     * 获取直播相关文章列表(精彩推荐)
     *
     * @param news_id
     * @param page_size 每页大小
     * @param page      页码
     * @return
     */
    @GET("videoa01/Api/getLiveFeatureList")
    Observable<TPageResult<LiveFeature>> getLiveFeatureList(@Query("news_id") int news_id, @Query("page_size") int page_size,
                                                            @Query("page") int page);

    /**
     * 某个直播间所有的评论
     *
     * @param news_id         直播间id
     * @param page            页码
     * @param page_size       分页大小
     * @param login_member_id
     * @param status
     * @return
     */
    @GET("videoa01/Api/getAllLiveComments")
    Observable<LiveCommentRes> getCommentList(@Query("news_id") int news_id, @Query("page") int page,
                                              @Query("page_size") int page_size, @Query("login_member_id") Integer login_member_id, @Query("status") int status);


    /**
     * 七牛云直播类
     */
    @Multipart
    @POST("videoa01/api/createQiniuLive")
    Observable<LiveRep> createQiniuLive(@PartMap HashMap<String, RequestBody> requestBodyMap, @Part MultipartBody.Part part);

    /**
     * Each map entry becomes a query parameter named by its key, with the value's string form.
     * Retrofit throws if the map, a key or a value is null, so absent options must be left out of
     * the map rather than set to null.
     */
    @GET("videoa01/api/selflive")
    Observable<HistoryListRep> getHistoryList(@QueryMap HashMap<String, Object> map);

    /**
     * This is the videoa01 counterpart of Api2's getLiveTypeListV2, with no header map. A null
     * channelId is omitted, and user_id is always sent.
     */
    @GET("videoa01/api/livecategory")
    Observable<LiveTypeRep> getLiveTypeList(@Query("channel_id") String channelId,
                                            @Query("user_id") int user_id);


    /**
     * page is always sent. A caller with no member id passes null for login_member_id, which
     * removes that parameter from the query.
     */
    @GET("videoa01/api/livenews")
    Observable<BaseRep<List<LiveDetailsRes>>> getLiveList(@Query("channel_id") String channelId,
                                                          @Query("page") int page,
                                                          @Query("login_member_id") Integer login_member_id);

    @FormUrlEncoded
    @POST("videoa01/api/liveonoff")
    Observable<LiveOnOffRep> openOffLive(@Field("user_id") int user_id, @Field("live_id") int live_id,
                                         @Field("status") int status);

    /**
     * 当离开直播间的时候，对应的处理
     *
     * @param news_id     直播间id
     * @param member_code 会员码
     * @return
     */
    @GET("videoa01/Api/quitLiveNews")
    Observable<BaseResult> quitLive(@Query("news_id") int news_id, @Query("member_code") String member_code);

    /**
     * 是否可以直播的权限
     * channel_id 频道ID
     * user_id 用户ID
     *
     * @return
     */
    @GET("videoa01/api/getlivepermit")
    Observable<PermissonRep> getPermission(@QueryMap HashMap<String, Object> map);

    /**
     * 发布图文直播
     *
     * @return
     */
    @POST("videoa01/api/sendImageText")
    Observable<BaseResult> sendLiveImage(@Body ImageRequest videoHeadicRequest);


    /**
     * 编辑图文直播
     *
     * @param channel_id
     * @param login_member_id
     * @param requestBody
     * @return
     */
    @POST("videoa01/api/updateImageText")
    Observable<BaseResult> updateImageText(@Query("channel_id") String channel_id, @Query("login_member_id") int login_member_id, @Body RequestBody requestBody);

    /**
     * 删除直播图文
     *
     * @param channel_id
     * @param login_member_id
     * @param id
     * @return
     */
    @GET("videoa01/api/delImageText")
    Observable<BaseResult> delImageText(@Query("channel_id") String channel_id, @Query("login_member_id") int login_member_id, @Query("id") int id);

    /**
     * 图文列表
     *
     * @param channel_id
     * @param page
     * @return
     */
    @GET("videoa01/api/imageTextList")
    Observable<TResult<GraphicResp>> imageTextList(@Query("channel_id") String channel_id, @Query("page") int page,
                                                   @Query("login_member_id") int login_member_id, @Query("it_id") int liveId);

    /**
     * @param nextUrl 下一次请求的地址
     * @param a
     * @param b
     * @param c
     * @param d
     * @param e
     * @return
     */
    @FormUrlEncoded
    @POST()
    Observable<Object> tongji(@Url String nextUrl,
                              @Field("a") String a,
                              @Field("b") String b,
                              @Field("c") String c,
                              @Field("d") String d,
                              @Field("e") String e);


    /**
     * 举报
     *
     * @param member_id
     * @param member_name
     * @param comment_id
     * @param comment_content
     * @param comment_member_id
     * @param comment_member_name
     * @param components
     * @param report_content
     * @return
     */
    @FormUrlEncoded
    @POST("fcpublic/report/save")
    Observable<BaseResult2> report(@Field("member_id") long member_id,
                                   @Field("member_name") String member_name,
                                   @Field("comment_id") long comment_id,
                                   @Field("comment_content") String comment_content,
                                   @Field("comment_member_id") long comment_member_id,
                                   @Field("comment_member_name") String comment_member_name,
                                   @Field("components") String components,
                                   @Field("report_content") String report_content);

    /*****
     * 专辑详情
     * *******************************/

    /**
     * 获取专辑头部数据
     *
     * @param theme_id
     * @return
     */
    @GET("fcvideo/Theme/themeInfoFront")
    Observable<AlbumHeadResp> themeInfoFront(@Query("theme_id") int theme_id);

    /**
     * 获取专辑下所有视频
     *
     * @param theme_id
     * @param limt
     * @param page
     * @return
     */
    @GET("fcvideo/Theme_video/listsFront")
    Observable<AlbumList> listsFront(@Query("theme_id") int theme_id,
                                     @Query("limt") int limt,
                                     @Query("page") int page);

    /**
     * 增加视频计数
     * @param member_id  会员Id
     * @param video_id  视频id
     * @param words
     * @return
     */
    @FormUrlEncoded
    @POST("fcvideo/Video/incNum")
    Observable<BaseResult> incVideoNum(@Field("member_id") int member_id,@Field("video_id") int video_id,@Field("words") String words);

    /**
     * 获取首页视频一级评论信息
     *
     * @param map 查询参数
     * @return
     */
    @GET("fcvideo/Comment/commentList")
    Observable<APIResult<VideoCommentResult>> getFirstVideoComment( @QueryMap HashMap<String, Object> map);
    /**
     * 获取首页视频二级评论信息
     *
     * @param map 查询参数
     * @return
     */
    @GET("fcvideo/Comment/commentDetail")
    Observable<APIResult<VideoCommentResult>> getSecondVideoComment(@QueryMap HashMap<String, Object> map);



    /**
     * 短视频  看视频基础recoder统计
     * @param video_id 视频id
     * @param member_id 会员id
     * @return
     */
    @GET("fcmatrix/appvideo/scanShortVideo")
    Observable<BaseResult> scanShortVideo(@Query("video_id") int video_id, @Query("member_id") int member_id);

    /**
     * 短视频  删除评论
     * @param comment_id 评论id
     * @return
     */
    @GET("fcmatrix/appvideo/deleteComment")
    Observable<BaseResult> deleteComment(@Query("comment_id") int comment_id);

    /**
     * 短视频  评论接口
     * @param video_id 视频id
     * @param member_id 会员id
     * @param pid 父级id
     * @param content 内容
     * @return
     */
    @FormUrlEncoded
    @POST("fcmatrix/client/commentVideo")
    Observable<BaseResult> commentVideo(@Field("id") int video_id, @Field("member_id") int member_id, @Field("content") String content, @Field("pid") int pid);


    /**
     * news_id and member_id are always sent, and a null content, username or avatar is left out of
     * the form. Field values are percent-encoded, so spaces and non-ASCII text in content reach
     * the body encoded.
     */
    @FormUrlEncoded
    @POST("videoa01/Api/addLiveComment")
    Observable<AddLiveCommentRes> addLiveComment(@Field("news_id") int news_id, @Field("member_id") int member_id,
                                                 @Field("content") String content, @Field("username") String username,
                                                 @Field("avatar") String avatar);

    /**
     * The leading slash again targets the host root rather than the base URL's path. The
     * SubscribeLive body is serialized by the converter of whichever Retrofit instance created
     * this interface. Unlike Api2's subscribeLiveV2, no header map is sent.
     */
    @POST("/videoa01/Subscribe/subscribeLive")
    Observable<BaseResult> subscribeLive(@Body SubscribeLive body);

}

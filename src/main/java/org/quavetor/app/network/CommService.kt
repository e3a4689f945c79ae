/*
 * Declares the Retrofit endpoints the app uses to list, read, create, edit, delete, like, comment
 * on, collect and search posted items, to load categories, topic columns and configuration, to
 * upload attachments and to adjust member points. Every method except the multipart upload and the
 * points call is a form-encoded POST under bursta01/api. Their trailing channel_id and uid
 * parameters default to UserManager.getChannelId() and UserManager.getUserId(), and Kotlin
 * evaluates these defaults on each call, so a request carries whatever channel and user are
 * current when it is built. Paged lists take a page index and a listRow size that defaults to
 * CommConstants.PAGE_SIZE. The multipart upload and the points call have no such defaults, so
 * their callers must build every part, header and body themselves.
 */
package org.quavetor.app.network

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.quavetor.app.context.UserManager
import org.quavetor.app.model.Category
import org.quavetor.app.model.Comment
import org.quavetor.app.model.ConfigResult
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.Dynamic
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.model.UpploadResult
import org.quavetor.app.model.vo.PageResult
import org.quavetor.lib.constant.CommConstants
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CommService {

    /**
     *  爆料 接口
     */

    @FormUrlEncoded
    @POST("bursta01/api/getDynamicList")
    fun getDynamicList(@Field("page") pageIndex:Int,
                       @Field("listRow") pageSize: Int = CommConstants.PAGE_SIZE,
                                             @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                                             @Field("uid") uid: String = UserManager.getUserId()): Observable<PageResult<Dynamic>>

    // 获取一条动态
    @FormUrlEncoded
    @POST("bursta01/api/getOneDynamic")
    fun getNewOneDynamic(@Field("channel_id") channel_id: String = UserManager.getChannelId(),
                                             @Field("uid") uid: String = UserManager.getUserId()): Observable<Dynamic>

    @FormUrlEncoded
    @POST("bursta01/api/addComment")
    fun addComment(@Field("news_id") newsId:String?,
                   @Field("photo") photo:String?,
                   @Field("nickname") nickname:String?,
                   @Field("content") content:String?,
                   @Field("to_uid") to_uid:String?,
                   @Field("to_nickname") to_nickname:String?,
                   @Field("parent_id") parent_id:String?,
                   @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                   @Field("uid") uid: String = UserManager.getUserId()): Observable<Any>

    /**
     * toUid and comment_id are non-null and always sent, while a null photo or nickname is dropped
     * from the form. The result type is Any, so callers act on success or error rather than on a
     * parsed payload.
     */
    @FormUrlEncoded
    @POST("bursta01/api/addFabulousComment")
    fun addFabulousComment(@Field("to_uid") toUid:String,
                           @Field("photo") photo:String?,
                           @Field("nickname") nickname:String?,
                           @Field("comment_id") comment_id:String,
                           @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                           @Field("uid") uid: String = UserManager.getUserId()): Observable<Any>


    /**
     * One endpoint serves both comments and replies. When parentId is null the parent_id key is
     * omitted; otherwise it is sent. For example, getCommentOrReplyList(1, "42", null) posts
     * page=1, news_id=42, listRow=CommConstants.PAGE_SIZE and the current channel_id and uid, with
     * no parent_id.
     */
    @FormUrlEncoded
    @POST("bursta01/api/getComment")
    fun getCommentOrReplyList(@Field("page") pageIndex: Int,
                                       @Field("news_id") newsId:String,
                                       @Field("parent_id") parentId:String?,
                                       @Field("listRow") pageSize:Int = CommConstants.PAGE_SIZE,
                                       @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                                       @Field("uid") uid: String = UserManager.getUserId()): Observable<PageResult<Comment>>

    /**
     * Unlike addFabulousComment, this targets a news_id and also sends a required integer type.
     * photo and nickname are dropped when null.
     */
    @FormUrlEncoded
    @POST("bursta01/api/addFabulous")
    fun addFabulous(@Field("type") type: Int,
                           @Field("to_uid") toUid: String,
                           @Field("photo") photo: String?,
                           @Field("nickname") nickname: String?,
                           @Field("news_id") news_id: String,
                    @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                    @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Any>

    /**
     * No user parameter has to be passed because uid defaults to the current user, so paging here
     * walks that user's items with only page and listRow as controls.
     */
    @FormUrlEncoded
    @POST("bursta01/api/MyBurstList")
    fun getMyDiscloses(@Field("page") pageIndex: Int,
                       @Field("listRow") pageSize: Int = CommConstants.PAGE_SIZE,
                       @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                       @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<PageResult<Disclose>>

    /**
     * channel_id has a default but comes before the required special_column_id, so a caller who
     * wants the default channel must name the latter. For example,
     * getHotDiscloses(special_column_id = null) sends only channel_id and uid. The result is a
     * PageResult, yet no page or listRow field is sent.
     */
    @FormUrlEncoded
    @POST("bursta01/api/hotPanel")
    fun getHotDiscloses(
            @Field("channel_id") channel_id: String = UserManager.getChannelId(),
            @Field("special_column_id") special_column_id: String?,
            @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<PageResult<Disclose>>

    /**
     * special_column_id follows the defaulted listRow, so a positional call must also supply
     * pageSize. getNewestDiscloses(1, special_column_id = "7") keeps listRow at
     * CommConstants.PAGE_SIZE, and a null column id leaves the key out.
     */
    @FormUrlEncoded
    @POST("bursta01/api/burstList")
    fun getNewestDiscloses(
            @Field("page") pageIndex: Int,
            @Field("listRow") pageSize: Int = CommConstants.PAGE_SIZE,
            @Field("special_column_id") special_column_id: String?,
            @Field("channel_id") channel_id: String = UserManager.getChannelId(),
            @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<PageResult<Disclose>>

    /**
     * Sends only the channel and user identifiers and parses the reply into ConfigResult.
     */
    @FormUrlEncoded
    @POST("bursta01/api/getConfig")
    fun getConfig(
            @Field("channel_id") channel_id: String = UserManager.getChannelId(),
            @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<ConfigResult>

    /**
     * newsId is non-null, so news_id is always present. The reply is untyped, so only success or
     * error matters to callers.
     */
    @FormUrlEncoded
    @POST("bursta01/api/delBurst")
    fun deleteDisclose(@Field("news_id") newsId: String,
                          @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                          @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Any>

    /**
     * 爆料分类
     */
    @FormUrlEncoded
    @POST("bursta01/api/getCategory")
    fun getDiscloseCategory(@Field("channel_id") channel_id: String = UserManager.getChannelId(),
                            @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<List<Category>>

    /**
     * 专题
     */
    @FormUrlEncoded
    @POST("bursta01/api/specialColumns")
    fun getSpecialColumns(@Field("channel_id") channel_id: String = UserManager.getChannelId(),
                          @Field("page") pageIndex: Int = CommConstants.PAGE_START,
                          @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<List<SpecialColumn>>

    /**
     * 爆料详情
     */
    @FormUrlEncoded
    @POST("bursta01/api/burstDetail")
    fun getDiscloseDetail(@Field("news_id") newsId: String,
                          @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                          @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Disclose>

    /**
     * 爆料编辑详情
     */
    @FormUrlEncoded
    @POST("bursta01/api/getEditBurstInfo")
    fun getDiscloseEditDetail(@Field("news_id") newsId: String,
                              @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                              @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Disclose>

    /**
     * 搜索爆料
     */
    @FormUrlEncoded
    @POST("bursta01/api/search")
    fun searchDisclose(@Field("search_words") newsId: String,
                       @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                       @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<PageResult<Disclose>>

    /**
     * 修改爆料
     */
    @FormUrlEncoded
    @POST("bursta01/api/editBurst")
    fun modifyDisclose(@Field("news_id") newsId: String,
                       @Field("photo") photo: String?,
                       @Field("nickname") nickname: String?,
                       @Field("burst_content") content: String?,
                       @Field("category_id") category_id: String?,
                       @Field("type") type: Int?,
                       @Field("address") address: String?,
                       @Field("attId") attIds: String?,
                       @Field("attType") attType: Int?,
                       @Field("cover_map") cover_map: String?,
                       @Field("anonymous") anonymous: Int?,
                       @Field("longitude") longitude: Double? = null,
                       @Field("latitude") latitude: Double? = null,
                       @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                       @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Any>

    /**
     * 收藏爆料
     */
    @FormUrlEncoded
    @POST("bursta01/api/addCollection")
    fun collect(@Field("news_id") newsId: String,
                @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Any>

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("bursta01/api/delCollection")
    fun cancelCollect(@Field("news_id") newsId: String,
                      @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                      @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Any>

    /**
     * Takes the same fields as modifyDisclose minus news_id, plus special_column_id. Because
     * special_column_id sits after the defaulted channel_id, callers usually pass it by name.
     * Nullable fields left null, including longitude and latitude by default, are omitted from the
     * form, and numbers are sent in their string form.
     */
    @FormUrlEncoded
    @POST("bursta01/api/addBurst")
    fun createDisclose(@Field("photo") photo: String?,
                       @Field("nickname") nickname: String?,
                       @Field("burst_content") content: String?,
                       @Field("category_id") category_id: String?,
                       @Field("type") type: Int?,
                       @Field("address") address: String?,
                       @Field("attId") attIds: String?,
                       @Field("attType") attType: Int?,
                       @Field("cover_map") cover_map: String?,
                       @Field("anonymous") anonymous: Int?,
                       @Field("longitude") longitude: Double? = null,
                       @Field("latitude") latitude: Double? = null,
                       @Field("channel_id") channel_id: String = UserManager.getChannelId(),
                       @Field("special_column_id") special_column_id: String?,
                       @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<Any>

    /**
     * 上传 + type参数
     */
    @Multipart
    @POST("bursta01/api/uploadAtt")
    fun uploadFile(@Part file: MultipartBody.Part,
                   @Part type: MultipartBody.Part,
                   @Part channel_id: MultipartBody.Part,
                   @Part uid: MultipartBody.Part
    ): Observable<UpploadResult>

    /**
     * 按 url 上传
     */
    @FormUrlEncoded
    @POST("bursta01/api/uploadAtt")
    fun uploadFileNew(
            @Field("type") type: Int,
            @Field("url") url: String,
            @Field("channel_id") channel_id: String = UserManager.getChannelId(),
            @Field("uid") uid: String = UserManager.getUserId()
    ): Observable<UpploadResult>

    /**
     * 修改积分
     */
    @POST("member/Memberpoint/editPoint")
    fun editPoint(@HeaderMap headers: HashMap<String, Any>,
                  @Body body: RequestBody
    ): Observable<Any>
}

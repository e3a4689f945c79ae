/*
 * Turns app models into calls on the shared service from BaseApi and returns RxJava Observables
 * for the caller to subscribe to. Uploads build a multipart request with four parts: the file
 * wrapped in a progress-reporting body, a type flag, and the channel id and user id read from
 * UserManager at call time. Comment and like calls also fill in the current user's photo and
 * nickname from UserManager. Several list and search calls map each response to its data field, so
 * subscribers receive only the payload.
 */
package org.quavetor.app.network

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.quavetor.app.context.UserManager
import org.quavetor.app.model.Category
import org.quavetor.app.model.Comment
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.Image
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.model.UpploadResult
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.BaseApi
import org.quavetor.lib.utils.extends_.logd

object CommApi : BaseApi<CommService>() {

    /**
     * Sends type "1" in every case, so a video only reaches the server as its cover image. That
     * image is named after the current time in milliseconds, while a photo keeps its own file
     * name.
     */
    fun uploadImage(image: Image, progressListener: ProgressListener): Observable<UpploadResult> {
        var filename = File(image.path).name
        var body: RequestBody
        // type 2: a video, uploaded as a generated cover image
        if (image.type == 2){
            body = VideoImageProgressRequestBody(image.path, progressListener)
            filename = "${System.currentTimeMillis()}.jpg"
        }else{
            // Any type other than 2 is read from disk as it is and wrapped together with
            // progressListener.
            val fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(image.path))
            body = FileProgressRequestBody(fileRequestBody, progressListener)
        }
        //准备文件参数
        val fileBody = MultipartBody.Part.createFormData("file", filename, body)
        //准备type参数
        val typeBody = MultipartBody.Part.createFormData("type", "1")
        //频道id
        val channelIdBody = MultipartBody.Part.createFormData("channel_id", UserManager.getChannelId())
        //用户id
        val uidBody = MultipartBody.Part.createFormData("uid", UserManager.getUserId())
        return mService.uploadFile(fileBody, typeBody, channelIdBody, uidBody)
    }

    /**
     * Unlike uploadImage, this sends type 2 and always uploads the file as is.
     */
    fun uploadVideo(image: Image, progressListener: ProgressListener): Observable<UpploadResult> {
        // The part keeps the file's own name, unlike the timestamp name uploadImage uses for video
        // covers.
        val file = File(image.path)
        var body = RequestBody.create(MediaType.parse("multipart/form-data"),file)
        //准备文件参数
        val fileBody = MultipartBody.Part.createFormData("file", file.name, FileProgressRequestBody(body, progressListener))
        //准备type参数
        val typeBody = MultipartBody.Part.createFormData("type", "2")
        //频道id
        val channelIdBody = MultipartBody.Part.createFormData("channel_id", UserManager.getChannelId())
        //用户id
        val uidBody = MultipartBody.Part.createFormData("uid", UserManager.getUserId())
        return mService.uploadFile(fileBody, typeBody, channelIdBody, uidBody)
    }

    fun uploadAtt(type: Int, url: String) = mService.uploadFileNew(type, url)

    fun createDisclose(disclose: Disclose): Observable<Any> {
        // Attachment ids are joined with commas, so ids "a" and "b" become "a,b". With no
        // attachment list, attids stays null and is passed on as null.
        val attids = disclose.attchment?.joinToString(",") { it.att_id }
        logd("attid: $attids")
        return mService.createDisclose(disclose.photo, disclose.nickname, disclose.burst_content,
            disclose.category_id, disclose.type, disclose.address, attids, disclose.type,
            disclose.cover_map, disclose.anonymous, special_column_id = disclose.special_column_id)
    }

    fun modifyDisclose(disclose: Disclose): Observable<Any> {
        val attids = disclose.attchment?.joinToString(",") { it.att_id }
        logd("attid: $attids")
        // news_id must be set, because the !! throws a NullPointerException before any request is
        // built. Unlike createDisclose, this call sends no special_column_id.
        return mService.modifyDisclose(disclose.news_id!!, disclose.photo, disclose.nickname, disclose.burst_content,
            disclose.category_id, disclose.type, disclose.address, attids, disclose.type,
            disclose.cover_map, disclose.anonymous)
    }

    fun getHotDiscloses(special_column_id : String) =
        mService.getHotDiscloses(special_column_id = special_column_id).map { it.data }

    fun getNewestDiscloses(pageIndex: Int, special_column_id : String) =
        mService.getNewestDiscloses(pageIndex, special_column_id = special_column_id).map { it.data }

    /**
     * Defaults to CommConstants.PAGE_START, so callers can fetch the first page without passing an
     * index.
     */
    fun getMyDiscloses(pageIndex: Int = CommConstants.PAGE_START) =
        mService.getMyDiscloses(pageIndex).map { it.data }

    fun getDiscloseCategory() : Observable<List<Category>> {
        return mService.getDiscloseCategory()
    }

    fun getSpecialColumns() : Observable<List<SpecialColumn>> {
        return mService.getSpecialColumns()
    }

    fun getDiscloseDetail(newsId: String) = mService.getDiscloseDetail(newsId)

    fun getDiscloseEditDetail(newsId: String) = mService.getDiscloseEditDetail(newsId)

    /**
     * The comment supplies only the news id, content, reply target and parent id. The author's
     * photo and nickname always come from UserManager.
     */
    fun addComment(comment: Comment) = mService.addComment(
        comment.news_id, UserManager.getPhoto(), UserManager.getNickname(),
        comment.content, comment.to_uid, comment.to_nickname, comment.parent_id
    )

    /**
     * The service takes the arguments in a different order: type, toUid, the current user's photo
     * and nickname, then newsId.
     */
    fun likeOrDislike(type: Int, newsId: String, toUid: String) =
        mService.addFabulous(type, toUid, UserManager.getPhoto(), UserManager.getNickname(), newsId)

    fun likeComment(commentId: String, toUid: String) = mService.addFabulousComment(toUid, UserManager.getPhoto(), UserManager.getNickname(), commentId)

    fun collect(newsId: String) = mService.collect(newsId)

    fun cancelCollect(newsId: String) = mService.cancelCollect(newsId)

    fun getComments(pageIndex: Int, newsId: String, parentId: String? = null) =
        mService.getCommentOrReplyList(pageIndex, newsId, parentId).map { it.data }

    /**
     * Unlike getComments, this always asks for page 1 and passes Integer.MAX_VALUE as a fourth
     * argument, which getComments leaves at its default.
     */
    fun getAllComments(newsId: String, parentId: String? = null) =
        mService.getCommentOrReplyList(1, newsId, parentId, Integer.MAX_VALUE).map { it.data }


    fun getNewOneDynamic() = mService.getNewOneDynamic()

    fun getDynamicList(pageIndex: Int) = mService.getDynamicList(pageIndex).map { it.data }

    fun searchDisclose(key: String) = mService.searchDisclose(key).map { it.data }

    fun getConfig() = mService.getConfig()

    fun deleteDisclose(newsId: String) = mService.deleteDisclose(newsId)

    //积分操作
    fun editPoint(headers: HashMap<String, Any>, paramJson: String): Observable<Any> {
        // The caller passes JSON text that is already serialized, and it is sent unchanged with a
        // JSON content type. The headers come from the caller on each call rather than being added
        // here.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf8"), paramJson)
        return mService.editPoint(headers, requestBody)
    }
}

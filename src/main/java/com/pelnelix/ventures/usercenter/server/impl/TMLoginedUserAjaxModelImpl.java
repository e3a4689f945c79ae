/*
 * Sends the user-center requests that act on the signed-in member through TMUserAcAPIService.
 * getInstance returns the singleton, reads the saved token and rebuilds the static tmApiManager.
 * Each method then sends its call through that manager and passes the raw answer to the caller's
 * RxStringCallback, tagged with a TMUrlConfig path. Methods that need the member read member_code
 * from the saved TMUser at call time and send it as a query parameter or inside a small JSON body.
 * Because the context and manager are static and replaced on each getInstance, the latest call
 * sets the headers and encryption for all later requests.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUrlConfig;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.apiserver.TMUserAcAPIService;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 需要登录的用户中心请求：每个请求都带登录 token（请求头 token）。
 * 和 TMIUserModelImpl 一样，每次 getInstance 都按当时的 token、BASE_URL 和请求头重建 tmApiManager。
 */
public class TMLoginedUserAjaxModelImpl implements TMLoginedUserAjaxModel {

    // 收藏、足迹列表每页条数
    private static final int PAGE_SIZE = 20;

    /**
     * Static and shared. Each getInstance overwrites the context and manager that every later
     * request uses.
     */
    static Context mContext;
    static TMLoginedUserAjaxModelImpl instance;
    static TMApiManager tmApiManager;
    /**
     * Turns address beans into request bodies.
     */
    private final Gson gson = new Gson();

    /**
     * Plain variant: token header only, with no caller headers and no EncryptInterceptor.
     */
    public static TMLoginedUserAjaxModelImpl getInstance(Context context) {
        return getInstance(context, null, false);
    }

    /**
     * 带调用方的请求头（一般是 TMEncryptBean.getEncryptHeader()），按其 tmencrypt 加密请求
     */
    public static TMLoginedUserAjaxModelImpl getInstance(Context context, Map<String, String> headMap) {
        return getInstance(context, headMap, true);
    }

    /**
     * The instance is created once, but the manager is rebuilt on every call. The token is read
     * here, so a token saved after login is sent only once getInstance runs again.
     */
    private static TMLoginedUserAjaxModelImpl getInstance(Context context, Map<String, String> headMap, boolean encrypt) {
        mContext = context;
        if (instance == null) {
            instance = new TMLoginedUserAjaxModelImpl();
        }
        Map<String, String> tokenMap = new HashMap<>();
        tokenMap.put(TMConstant.ServerHeader.SH_TOKEN, TMSharedPUtil.getTMToken(context));
        TMApiManager.Builder builder = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(tokenMap);
        // Caller headers and EncryptInterceptor are added before LogInterceptor. In both modes,
        // the headers from getEncryptHeaderNew and the SSLHelper socket factory are added after
        // it.
        if (encrypt) {
            builder.addHeader(headMap).addInterceptor(new EncryptInterceptor());
        }
        tmApiManager = builder.addInterceptor(new LogInterceptor())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    /**
     * A new service from whichever manager is current, so each request follows the most recent
     * getInstance.
     */
    private TMUserAcAPIService service() {
        return tmApiManager.create(TMUserAcAPIService.class);
    }

    /**
     * 当前登录用户的 member_code，未登录为 null（Retrofit 省略该查询参数）
     */
    private String memberCode() {
        // Read on every call, so a change of user takes effect at once, unlike the token, which is
        // fixed when the manager is built.
        TMUser user = TMSharedPUtil.getTMUser(mContext);
        return user == null ? null : user.getMember_code();
    }

    /**
     * Example: memberJson("type_id", "2") sends {"member_code": current code, "type_id": "2"} as a
     * JSON body.
     */
    private RequestBody memberJson(String key, String value) {
        JsonObject param = new JsonObject();
        param.addProperty("member_code", memberCode());
        param.addProperty(key, value);
        return Utils.createJson(param.toString());
    }

    @Override
    public void uploadFile(File file, RxStringCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        tmApiManager.call(service().uploadFile(part), new RxSubscriber<String>(TMUrlConfig.IMG_UPLOAD, callback));
    }

    @Override
    public void clearHistory(String typeId, RxStringCallback callback) {
        tmApiManager.call(service().clearHistory(memberJson("type_id", typeId)), new RxSubscriber<String>(TMUrlConfig.CLEAR_HISTORY, callback));
    }

    @Override
    public void getStarAndFoot(String id, RxStringCallback callback) {
        // The id goes straight to the service. The saved user is not read here.
        tmApiManager.call(service().getStarAndFootprint(id), new RxSubscriber<String>(TMUrlConfig.GET_COUNT_STAR_AND_FOOTPRINT, callback));
    }

    @Override
    public void getMemberPointSign(String id, RxStringCallback callback) {
        tmApiManager.call(service().getMemberPointSign(id), new RxSubscriber<String>(TMUrlConfig.GET_MEMBER_POINT_SIGN, callback));
    }

    /**
     * Unlike the other member requests, member_code here is the id passed in, not the saved user's
     * code.
     */
    @Override
    public void memberPointSign(String id, RxStringCallback callback) {
        JsonObject param = new JsonObject();
        param.addProperty("member_code", id);
        tmApiManager.call(service().memberPointSign(Utils.createJson(param.toString())), new RxSubscriber<String>(TMUrlConfig.MEMBER_POINT_SIGN, callback));
    }

    @Override
    public void getMemberInfoNew(String id, RxStringCallback callback) {
        tmApiManager.call(service().getMemberInfoNew(id), new RxSubscriber<String>(TMUrlConfig.GET_MEMBER_INFO_NEW, callback));
    }

    /**
     * Page and page size go to the service unchanged, so the caller chooses both.
     */
    @Override
    public void messageList(int page, int pageSize, RxStringCallback callback) {
        tmApiManager.call(service().messageList(page, pageSize), new RxSubscriber<String>(TMUrlConfig.MESSAGE_LIST, callback));
    }

    @Override
    public void putAuth(String cardName, String cardNum, String cardImg1, String cardImg2, RxStringCallback callback) {
        // cardImg1 is sent as pic_idcard_z and cardImg2 as pic_idcard_f.
        JsonObject param = new JsonObject();
        param.addProperty("member_code", memberCode());
        param.addProperty("member_real_name", cardName);
        param.addProperty("idcard_number", cardNum);
        param.addProperty("pic_idcard_z", cardImg1);
        param.addProperty("pic_idcard_f", cardImg2);
        tmApiManager.call(service().putAuth(Utils.createJson(param.toString())), new RxSubscriber<String>(TMUrlConfig.PUT_AUTH, callback));
    }

    /**
     * 页码作 index，num 作每页条数，status 作 get_time_list，typeId 作 returnType；按当前用户查
     */
    @Override
    public void getFootprintList(int page, String keyword, int typeId, int status, int num, RxStringCallback callback) {
        tmApiManager.call(service().getFootprintList(page, memberCode(), num, status, typeId), new RxSubscriber<String>(TMUrlConfig.GET_FOOTPR_INT_LIST, callback));
    }

    @Override
    public void deleteHistory(String id, RxStringCallback callback) {
        // The body holds footprint_id plus the member_code of the saved user.
        tmApiManager.call(service().deleteHistory(memberJson("footprint_id", id)), new RxSubscriber<String>(TMUrlConfig.DELETE_HISTORY, callback));
    }

    /**
     * Here and in the other info methods, the caller's string becomes the JSON body without
     * change, so it must already hold every field to send, including any member code.
     */
    @Override
    public void bindOtherLoginInfo(String info, RxStringCallback callback) {
        tmApiManager.call(service().bindOtherLoginInfo(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.BIND_OTHER_LOGIN_INFO, callback));
    }

    @Override
    public void cancelBindInfo(String info, RxStringCallback callback) {
        tmApiManager.call(service().cancelBindInfo(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.CANCEL_BIND_INFO, callback));
    }

    @Override
    public void bindMobile(String info, RxStringCallback callback) {
        tmApiManager.call(service().bindMobile(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.BIND_MOBILE, callback));
    }

    @Override
    public void changeMobile(String info, RxStringCallback callback) {
        tmApiManager.call(service().changeMobile(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.CHANGE_MOBILE, callback));
    }

    @Override
    public void getMyinviteInfo(RxStringCallback callback) {
        // These take no parameters, so the answer depends only on the headers set in getInstance.
        tmApiManager.call(service().getMyinviteInfo(), new RxSubscriber<String>(TMUrlConfig.GET_MY_INVITEINFO, callback));
    }

    @Override
    public void getPrivacyArticle(RxStringCallback callback) {
        tmApiManager.call(service().getPrivacyArticle(), new RxSubscriber<String>(TMUrlConfig.GET_PRIVACY_ARTICLE, callback));
    }

    @Override
    public void getAboutUsArticle(RxStringCallback callback) {
        tmApiManager.call(service().getAboutUsArticle(), new RxSubscriber<String>(TMUrlConfig.GET_ABOUT_US_ARTICLE, callback));
    }

    @Override
    public void addOpinionInfo(String info, RxStringCallback callback) {
        tmApiManager.call(service().addOpinionInfo(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.ADD_OPINION_INFO, callback));
    }

    @Override
    public void deleteAddress(String addressId, RxStringCallback callback) {
        // The body holds address_id plus the member_code of the saved user.
        tmApiManager.call(service().deleteAddress(memberJson("address_id", addressId)), new RxSubscriber<String>(TMUrlConfig.DELETE_ADDRESS, callback));
    }

    @Override
    public void updatePassword(String info, RxStringCallback callback) {
        tmApiManager.call(service().updatePassword(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.UPDATE_PASSWORD, callback));
    }

    @Override
    public void getAddressList(int pageNum, RxStringCallback callback) {
        // The page is added as a JSON number, not as a string.
        JsonObject param = new JsonObject();
        param.addProperty("member_code", memberCode());
        param.addProperty("page", pageNum);
        tmApiManager.call(service().getAddressList(Utils.createJson(param.toString())), new RxSubscriber<String>(TMUrlConfig.GET_ADDRESS_LIST, callback));
    }

    @Override
    public void addAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback) {
        // The whole bean is sent as JSON, address_id included. Add and edit share the
        // ADD_EDIT_ADDRESS tag, so callers tell the answers apart only by the callback they
        // passed.
        tmApiManager.call(service().addAddress(Utils.createJson(gson.toJson(addressBean))), new RxSubscriber<String>(TMUrlConfig.ADD_EDIT_ADDRESS, callback));
    }

    @Override
    public void editAddress(UserAddressList.UserAddressBean addressBean, RxStringCallback callback) {
        tmApiManager.call(service().editAddress(Utils.createJson(gson.toJson(addressBean))), new RxSubscriber<String>(TMUrlConfig.ADD_EDIT_ADDRESS, callback));
    }

    @Override
    public void addInvite(String info, RxStringCallback callback) {
        tmApiManager.call(service().addInvite(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.ADD_INVITE, callback));
    }

    /**
     * 接口要求表单格式：member_id=userId
     */
    @Override
    public void getUploadConfig(String userId, RxStringCallback callback) {
        // Example: userId "42" gives the body member_id=42, and null gives member_id= with an
        // empty value.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "member_id=" + (userId == null ? "" : userId));
        tmApiManager.call(service().getUploadConfig(body), new RxSubscriber<String>(TMUrlConfig.GET_UPLOAD_CONFIG, callback));
    }

    @Override
    public void deleteStarList(String ids, RxStringCallback callback) {
        // All ids travel as one string under star_ids. How they are separated is up to the caller.
        tmApiManager.call(service().deleteStarList(memberJson("star_ids", ids)), new RxSubscriber<String>(TMUrlConfig.DELETE_STAR_LIST, callback));
    }

    @Override
    public void clearCollection(String typeId, RxStringCallback callback) {
        // Same body shape as clearHistory: member_code plus type_id.
        tmApiManager.call(service().clearCollection(memberJson("type_id", typeId)), new RxSubscriber<String>(TMUrlConfig.CLEAR_COLLECTION, callback));
    }

    /**
     * 页码作 index，collectionType 作 type；按当前用户查，每页 PAGE_SIZE 条
     */
    @Override
    public void getStarList(int page, String type, int collectionType, int typeId, RxStringCallback callback) {
        tmApiManager.call(service().getStarList(page, memberCode(), PAGE_SIZE, collectionType), new RxSubscriber<String>(TMUrlConfig.GET_STAR_LIST, callback));
    }
}

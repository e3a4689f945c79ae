/*
 * Sends the user-center requests that need no signed-in member, such as configs, adverts,
 * third-party login and update checks. getInstance returns the one instance and rebuilds the
 * static tmApiManager each time, without a token header. The methods then pass their service call
 * and a TMUrlConfig tag to that manager and hand the raw string answer to the callback.
 * getInstanceTemp builds the encrypted variant from a header map made with tempEncrypt set.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUrlConfig;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.apiserver.TMUserAcAPIService;

import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 不需要登录的用户中心请求。和 TMIUserModelImpl 一样：单例，每次 getInstance 都按当时的 BASE_URL
 * 和请求头重建 tmApiManager，之后的调用都走最近一次建的。
 */
public class TMUserAjaxModelImpl implements TMUserAjaxModel {

    /**
     * Shared by every caller. The most recent getInstance decides which manager later requests go
     * through.
     */
    static Context mContext;
    static TMUserAjaxModelImpl instance;
    static TMApiManager tmApiManager;

    /**
     * 不加密、不带额外请求头
     */
    public static TMUserAjaxModelImpl getInstance(Context context) {
        return getInstance(context, null, false);
    }

    /**
     * 带调用方的请求头（一般是 TMEncryptBean.getEncryptHeader()），按其 tmencrypt 加密请求
     */
    public static TMUserAjaxModelImpl getInstance(Context context, Map<String, String> headMap) {
        return getInstance(context, headMap, true);
    }

    /**
     * Order of setup: base settings with caching off. Then, when encrypting, the caller's headers
     * and EncryptInterceptor. Then LogInterceptor, the getEncryptHeaderNew headers and the
     * SSLHelper socket factory.
     */
    private static TMUserAjaxModelImpl getInstance(Context context, Map<String, String> headMap, boolean encrypt) {
        mContext = context;
        if (instance == null) {
            instance = new TMUserAjaxModelImpl();
        }
        TMApiManager.Builder builder = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false);
        // The plain variant ignores headMap, so only the two-argument getInstance adds caller
        // headers.
        if (encrypt) {
            builder.addHeader(headMap).addInterceptor(new EncryptInterceptor());
        }
        tmApiManager = builder.addInterceptor(new LogInterceptor())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        // Returns the same object every time. Only the manager behind it changes.
        return instance;
    }

    /**
     * 临时加密：不管全局开关，这次的请求都加密
     */
    public static TMUserAjaxModel getInstanceTemp(Context context) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        // Returns the shared instance, whose manager now adds EncryptInterceptor to every request
        // until the next getInstance rebuilds it, so later calls through any reference are
        // encrypted as well.
        tmEncryptBean.tempEncrypt = true;
        return getInstance(context, tmEncryptBean.getEncryptHeader());
    }

    /**
     * A new service from the current manager for each request.
     */
    private TMUserAcAPIService service() {
        return tmApiManager.create(TMUserAcAPIService.class);
    }

    /**
     * Parameterless reads. The answer depends only on the headers chosen in getInstance.
     */
    @Override
    public void getReliefArticle(RxStringCallback callback) {
        tmApiManager.call(service().getReliefArticle(), new RxSubscriber<String>(TMUrlConfig.GET_RELIEF_ARTICLE, callback));
    }

    @Override
    public void getInviteConfigs(RxStringCallback callback) {
        tmApiManager.call(service().getInviteConfigs(), new RxSubscriber<String>(TMUrlConfig.GET_INVITE_CONFIGS, callback));
    }

    @Override
    public void getPopupList(String unitId, RxStringCallback callback) {
        // The body holds only unit_id.
        JsonObject param = new JsonObject();
        param.addProperty("unit_id", unitId);
        tmApiManager.call(service().getPopupList(Utils.createJson(param.toString())), new RxSubscriber<String>(TMUrlConfig.GET_POPUP_LIST, callback));
    }

    @Override
    public void getConfigs(RxStringCallback callback) {
        tmApiManager.call(service().getConfigs(), new RxSubscriber<String>(TMUrlConfig.GET_CONFIGS, callback));
    }

    @Override
    public void getAdvList(RxStringCallback callback) {
        tmApiManager.call(service().getAdvList(), new RxSubscriber<String>(TMUrlConfig.GET_ADV_LIST, callback));
    }

    /**
     * info is sent as the JSON body without change, as are the strings for thirdLogin and
     * thirdLoginNotRequestPhone.
     */
    @Override
    public void sendMsgV2(String info, RxStringCallback callback) {
        tmApiManager.call(service().sendMsgV2(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.SEND_MSG_V2, callback));
    }

    @Override
    public void thirdLogin(String info, RxStringCallback callback) {
        tmApiManager.call(service().thirdLogin(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.THIRD_LOGIN, callback));
    }

    /**
     * 当前版本和客户端类型原样作查询参数（version、client_type），由服务器比较
     */
    @Override
    public void checkUpdateClient(String oldV, String newV, RxStringCallback callback) {
        tmApiManager.call(service().checkUpdateClient(oldV, newV), new RxSubscriber<String>(TMUrlConfig.CHECK_UPDATE_CLIENT, callback));
    }

    @Override
    public void thirdLoginNotRequestPhone(String info, RxStringCallback callback) {
        tmApiManager.call(service().thirdLoginNotRequestPhone(Utils.createJson(info)), new RxSubscriber<String>(TMUrlConfig.THIRD_LOGIN_NOT_REQUEST_PHONE, callback));
    }

    /**
     * unitId 是调用方拼好的请求体（get_all、unit_name）
     */
    @Override
    public void getUnitInviteCode(String unitId, RxStringCallback callback) {
        tmApiManager.call(service().getUnitInviteCode(Utils.createJson(unitId)), new RxSubscriber<String>(TMUrlConfig.GET_UNIT_INVITECODE, callback));
    }

    /**
     * The service method is getBackGroupPic. Its answer is tagged GET_BACKGROUND_PIC.
     */
    @Override
    public void getBackground(RxStringCallback callback) {
        tmApiManager.call(service().getBackGroupPic(), new RxSubscriber<String>(TMUrlConfig.GET_BACKGROUND_PIC, callback));
    }
}

/*
 * Sends the signed-in user's account requests over the network: profile, password and code checks,
 * push messages, favourites, history, comments, logout, account cancellation and file uploads.
 * Each request method asks the shared static TMApiManager for a Retrofit service and builds the
 * request body from its input. It then passes the call to the manager with an RxSubscriber that
 * carries a path string and the caller's callback. The three factory methods return one shared
 * instance but rebuild that manager on every call, so each request uses the headers and
 * interceptors of whichever factory ran last. JSON-text params go through Utils.createJson, list
 * queries pass their map as given, and file uploads build multipart bodies whose upload type may
 * be encrypted first.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptorUpload;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.inf.TMIUserModel;
import com.pelnelix.ventures.service.TMLoginAPIService;
import com.pelnelix.ventures.service.TMUserAPIService;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared object whose request methods keep no state of their own and read the static fields
 * when they run.
 */
public class TMIUserModelImpl implements TMIUserModel {

    /**
     * Replaced by every factory call; all request methods read it at call time, not when the
     * instance was obtained.
     */
    static TMApiManager tmApiManager;
    /**
     * Overwritten by each factory call, so it holds the context passed most recently.
     */
    static Context mContext;
    /**
     * Created once, on the first factory call of any kind, and never replaced after that.
     */
    static TMIUserModelImpl instance;
    /**
     * Assigned only in getInstanceUpload and read only by the encrypted branches of fileUpload and
     * fileUploadK, so that factory must have run before an encrypted upload.
     */
    private static TMEncryptBean mTmEncryptBean;

    /**
     * Sends the stored token plus the headers from a new TMEncryptBean, and adds LogInterceptor
     * but no encryption interceptor.
     */
    public static TMIUserModelImpl getInstance(Context context) {
        mContext = context;
        Map<String, String> headerMap = new HashMap<>();
        // Read from shared preferences on each call, so a changed token reaches requests only
        // after a factory is called again.
        headerMap.put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }
        // Built even when the instance already exists, so any code that got the instance earlier
        // will also send its requests through this new manager.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(new LogInterceptor())
                .addCache(false)
                .addHeader(headerMap)
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(
                        SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    /**
     * Same as the one-argument factory except that the caller supplies the header map and
     * EncryptInterceptor is added.
     */
    public static TMIUserModelImpl getInstance(Context context, Map<String, String> headerMap) {
        mContext = context;
        // Writes into the caller's own map, so the caller sees the token entry afterwards, and a
        // null map throws NullPointerException here.
        headerMap.put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(headerMap)
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(new LogInterceptor())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(
                        SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    /**
     * Keeps the given bean for the encrypted upload branches and builds a manager with
     * EncryptInterceptorUpload and no LogInterceptor.
     */
    public static TMIUserModelImpl getInstanceUpload(Context context, TMEncryptBean tmEncryptBean) {
        mTmEncryptBean = tmEncryptBean;
        mContext = context;
        // The token is put into the map that getEncryptHeader returns before the bean's headers
        // are passed to the builder below.
        mTmEncryptBean.getEncryptHeader().put("token", TMSharedPUtil.getTMToken(context));
        if (instance == null) {
            instance = new TMIUserModelImpl();
        }
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(tmEncryptBean.getEncryptHeader())
                .addInterceptor(new EncryptInterceptorUpload())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(
                        SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    @Override
    public void updateMember(String params, RxResultCallback<TMResponse> result) {
        // A fresh service proxy is made for each request from whatever manager is current.
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        // The JSON text is turned into a request body, and the path string travels with the
        // subscriber together with the caller's callback.
        tmApiManager.call(tmUserAPIService.updateMember(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("member/member/updateMember", result));
    }

    @Override
    public void checkPass(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.checkPass(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("member/member/checkPass", result));
    }

    @Override
    public void changeHeadPic(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.changeHeadPic(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("member/member/changeHeadPic", result));
    }

    /**
     * Same endpoint as the overload above, but the subscriber is typed String, so the callback
     * gets the response as text rather than a TMResponse.
     */
    @Override
    public void changeHeadPic(String params, RxStringCallback result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.changeHeadPic(Utils.createJson(params))
                , new RxSubscriber<String>("member/member/changeHeadPic", result));
    }

    @Override
    public void checkCode(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.checkCode(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("member/member/checkCode", result));
    }

    @Override
    public void updatePassword(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        // The subscriber's path string is "updatePass", which differs from the method name.
        tmApiManager.call(tmUserAPIService.updatePassword(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("member/member/updatePass", result));
    }

    @Override
    public void getMessage(LinkedHashMap<String, Object> param, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getMessage(param)
                , new RxSubscriber<TMResponse>("/api/Jpush/getPushList/", result));
    }

    @Override
    public void readMessage(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.readMessage(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/api/Jpush/readPush/", result));
    }

    @Override
    public void deleteMessage(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.deleteMessage(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/api/Jpush/deletePush/", result));
    }

    @Override
    public void addCollection(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.addCollection(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/member/Memberstar/addStar/", result));
    }

    @Override
    public void deleteCollection(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.deleteCollection(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/member/Memberstar/deleteStar/", result));
    }

    @Override
    public void getCollection(LinkedHashMap<String, Object> param, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getCollection(param)
                , new RxSubscriber<TMResponse>("/member/Memberstar/getStarList/", result));
    }

    @Override
    public void addHistory(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.addHistory(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/member/Memberhistory/addHistory/", result));
    }

    @Override
    public void deleteHistory(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.deleteHistory(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/member/Memberhistory/deleteHistory/", result));
    }

    @Override
    public void getHistory(LinkedHashMap<String, Object> param, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getHistory(param)
                , new RxSubscriber<TMResponse>("/member/Memberhistory/getHistoryList/", result));
    }

    @Override
    public void addComment(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.addComment(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/member/Membercomment/addComment/", result));
    }

    @Override
    public void deleteComment(String params, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.deleteComment(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/member/Membercomment/deleteComment/", result));
    }

    @Override
    public void getComment(LinkedHashMap<String, Object> param, RxResultCallback<TMResponse> result) {
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getComment(param)
                , new RxSubscriber<TMResponse>("/member/Membercomment/getCommentList/", result));
    }

    @Override
    public void logout(RxResultCallback<TMResponse> result) {
        TMLoginAPIService tmUserAPIService = tmApiManager.create(TMLoginAPIService.class);
        tmApiManager.call(tmUserAPIService.logout()
                , new RxSubscriber<TMResponse>("member/login/memberLogout", result));
    }

    @Override
    public void cancellation(RxResultCallback<TMResponse> result) {
        TMLoginAPIService tmUserAPIService = tmApiManager.create(TMLoginAPIService.class);
        tmApiManager.call(tmUserAPIService.cancellation()
                , new RxSubscriber<TMResponse>("member/login/memberCancel", result));
    }

    @Override
    public void getUploadConfig(String params, RxResultCallback<TMResponse> result) {//获得上传配置
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getUploadConfig(Utils.createJson(params))
                , new RxSubscriber<TMResponse>("/api/Upload/getUploadConfig", result));
    }

    @Override
    public void getUploadConfigK(String params, RxStringCallback result) {//获得上传配置
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        tmApiManager.call(tmUserAPIService.getUploadConfig(Utils.createJson(params))
                , new RxSubscriber<String>("/api/Upload/getUploadConfig", result));
    }

    @Override
    public void fileUpload(String params, File file, String fileName, RxResultCallback<TMResponse> result) {//上传文件
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file);
        // Encrypted path: params becomes a JSON object, so "avatar" becomes
        // {"upload_type":"avatar"}, which mTmEncryptBean encrypts and sends as a plain string
        // part.
        if (TMEncryptBean.encrypt) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("upload_type", params);
            Gson gson = new Gson();
            RequestBody requestBody = Utils.createString(mTmEncryptBean.encrypt(gson.toJson(jsonObject)));
            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", fileName, requestFile);
            tmApiManager.call(tmUserAPIService.fileUpload(requestBody, body)
                    , new RxSubscriber<TMResponse>("/api/Upload/fileUpload", result));
        } else {
            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", fileName, requestFile);
            // Unencrypted path: params is sent as a raw string without the upload_type wrapper and
            // goes through the service's separate fileUploadNoEn method.
            tmApiManager.call(tmUserAPIService.fileUploadNoEn(Utils.createString(params), body)
                    , new RxSubscriber<TMResponse>("/api/Upload/fileUpload", result));
        }
    }

    @Override
    public void fileUploadK(String params, File file, String fileName, RxStringCallback result) {//上传文件
        TMUserAPIService tmUserAPIService = tmApiManager.create(TMUserAPIService.class);
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file);
        // The flag is read again for each upload, so changing it between calls switches branches.
        if (TMEncryptBean.encrypt) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("upload_type", params);
            Gson gson = new Gson();
            // Like fileUpload, this branch needs mTmEncryptBean to have been set by
            // getInstanceUpload.
            RequestBody requestBody = Utils.createString(mTmEncryptBean.encrypt(gson.toJson(jsonObject)));
            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", fileName, requestFile);
            tmApiManager.call(tmUserAPIService.fileUpload(requestBody, body)
                    , new RxSubscriber<String>("/api/Upload/fileUpload", result));
        } else {
            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", fileName, requestFile);
            // Sends the unwrapped params string, as in the plain branch of fileUpload.
            tmApiManager.call(tmUserAPIService.fileUploadNoEn(Utils.createString(params), body)
                    , new RxSubscriber<String>("/api/Upload/fileUpload", result));
        }
    }
}

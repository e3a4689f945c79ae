/*
 * Routes every account, message, collection, history, comment, config and upload call of the three
 * model interfaces to a login, user or config implementation singleton, passing along the Context
 * captured by the latest getInstance call. Most operations first build a fresh TMEncryptBean and
 * hand its encrypt header to the implementation's factory. The upload calls hand over the bean
 * itself, and the rest use a factory that takes only the Context. Besides its own instance, the
 * class keeps only the static Context. Every delegate reads that Context, so getInstance must run
 * before any other method.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.inf.TMIConfigModel;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.inf.TMIUserModel;
import com.pelnelix.ventures.inf.impl.TMIConfigModelImpl;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.inf.impl.TMIUserModelImpl;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.util.LinkedHashMap;

public class TMModelManager implements TMIConfigModel, TMILoginModel, TMIUserModel  {

    /**
     * Read by every instance method and replaced on each getInstance call, so the Context in use
     * is whichever one the latest caller passed.
     */
    static Context mContext;
    static TMModelManager instance;
    /**
     * Creates the single instance lazily, but it stores the given Context first on every call,
     * including calls where the instance already exists.
     */
    public static TMModelManager getInstance(Context context){
        mContext = context;
        if(instance == null){
            instance = new TMModelManager();
        }
        return instance;
    }

    @Override
    public void getConfig(String url, RxStringCallback callBack) {
        // Config fetches pass only the Context, with no encrypt header.
        TMIConfigModelImpl.getInstance(mContext).getConfig(url, callBack);
    }

    @Override
    public void login(String params, TMUserCallback<TMUser> callback) {
        // A new bean per call, so no bean state carries over from one request to the next.
        TMEncryptBean bean = new TMEncryptBean();
        TMILoginModelImpl.getInstance(mContext, bean.getEncryptHeader()).login(params, callback);
    }

    @Override
    public void register(String params, RxStringCallback callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMILoginModelImpl.getInstance(mContext, bean.getEncryptHeader()).register(params, callback);
    }

    @Override
    public void logout(RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).logout(callback);
    }

    @Override
    public void cancellation(RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).cancellation(callback);
    }

    @Override
    public void getValidateCode(String params, @io.reactivex.annotations.NonNull TMValidateCodeCallback<TMValidateCode> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        // The flag is set before the header is taken from the bean. This is the only method in
        // this class that turns tempEncrypt on.
        bean.tempEncrypt = true;
        TMILoginModelImpl.getInstance(mContext, bean.getEncryptHeader()).getValidateCode(params, callback);
    }

    @Override
    public void loginThird(String params, TMUserCallback<TMUser> callback) {
        // Unlike login and register, third-party login uses the factory overload without an
        // encrypt header.
        TMILoginModelImpl.getInstance(mContext).loginThird(params, callback);
    }

    @Override
    public void updateMember(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).updateMember(params, callback);
    }

    @Override
    public void checkPass(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).checkPass(params, callback);
    }

    @Override
    public void changeHeadPic(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).changeHeadPic(params, callback);
    }

    /**
     * The request is the same as in the overload above, and only the callback type differs. The
     * compiler picks the overload from the callback argument.
     */
    @Override
    public void changeHeadPic(String params, RxStringCallback callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).changeHeadPic(params, callback);
    }

    @Override
    public void checkCode(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).checkCode(params, callback);
    }

    @Override
    public void updatePassword(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).updatePassword(params, callback);
    }

    @Override
    public void getMessage(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        // Message reads, marks and deletes all go through the header-less user model factory.
        TMIUserModelImpl.getInstance(mContext).getMessage(params, callback);
    }

    @Override
    public void readMessage(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).readMessage(params, callback);
    }

    @Override
    public void deleteMessage(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).deleteMessage(params, callback);
    }

    @Override
    public void addCollection(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).addCollection(params, callback);
    }

    @Override
    public void deleteCollection(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).deleteCollection(params, callback);
    }

    @Override
    public void getCollection(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).getCollection(params, callback);
    }

    @Override
    public void addHistory(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).addHistory(params, callback);
    }

    @Override
    public void deleteHistory(String params, RxResultCallback<TMResponse> callback) {
        // deleteHistory and deleteComment skip the encrypt header, while their add and get
        // counterparts pass one.
        TMIUserModelImpl.getInstance(mContext).deleteHistory(params, callback);
    }

    @Override
    public void getHistory(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).getHistory(params, callback);
    }

    @Override
    public void addComment(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).addComment(params, callback);
    }

    @Override
    public void deleteComment(String params, RxResultCallback<TMResponse> callback) {
        TMIUserModelImpl.getInstance(mContext).deleteComment(params, callback);
    }

    @Override
    public void getComment(LinkedHashMap<String, Object> params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).getComment(params, callback);
    }

    @Override
    public void getUploadConfig(String params, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).getUploadConfig(params, callback);
    }

    /**
     * The K variants take an RxStringCallback instead of a TMResponse callback, in the same way as
     * fileUploadK below.
     */
    @Override
    public void getUploadConfigK(String params, RxStringCallback callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstance(mContext, bean.getEncryptHeader()).getUploadConfigK(params, callback);
    }

    @Override
    public void fileUpload(String token, File file, String filePath, RxResultCallback<TMResponse> callback) {
        TMEncryptBean bean = new TMEncryptBean();
        // Uploads hand the whole bean to getInstanceUpload instead of only its header.
        TMIUserModelImpl.getInstanceUpload(mContext, bean).fileUpload(token, file, filePath, callback);
    }

    @Override
    public void fileUploadK(String token, File file, String filePath, RxStringCallback callback) {
        TMEncryptBean bean = new TMEncryptBean();
        TMIUserModelImpl.getInstanceUpload(mContext, bean).fileUploadK(token, file, filePath, callback);
    }

    @Override
    public void sendMsgV2(String smsParams, RxStringCallback callBack) {
        // sendMsgV2 goes through getInstanceTemp, a factory separate from the one the other login
        // calls use.
        TMILoginModelImpl.getInstanceTemp(mContext).sendMsgV2(smsParams, callBack);
    }

    @Override
    public void getConfigs(RxStringCallback callBack) {
        // Goes through the login model, not the config model that getConfig uses.
        TMILoginModelImpl.getInstance(mContext).getConfigs( callBack);
    }
}

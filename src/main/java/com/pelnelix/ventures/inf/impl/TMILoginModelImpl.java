/*
 * Singleton implementation of TMILoginModel that sends each call as a Retrofit request through a
 * static TMApiManager. The three factories share one instance but build the manager differently.
 * getInstance(Context) builds a plain logging client only when it creates the instance.
 * getInstanceTemp and getInstance(Context, Map) rebuild the manager on every call, with encryption
 * headers, an EncryptInterceptor and an SSL socket factory. Because the manager is static, the
 * latest rebuilding factory decides the client used by all later requests. Each request is wrapped
 * in an RxSubscriber tagged with its endpoint path.
 */
package com.pelnelix.ventures.inf.impl;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.api.encrypt.EncryptInterceptor;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.inf.SSLHelper;
import com.pelnelix.ventures.inf.TMILoginModel;
import com.pelnelix.ventures.service.TMLoginAPIService;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import io.reactivex.annotations.NonNull;

import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMILoginModelImpl implements TMILoginModel {
    /**
     * Replaced by every factory call; the login callbacks use it to save the returned user.
     */
    static Context mContext;
    static TMILoginModelImpl instance;
    /**
     * Shared by every method; each call to a rebuilding factory swaps it for all users of the
     * instance.
     */
    static TMApiManager tmApiManager;

    public static TMILoginModelImpl getInstance(Context context) {
        mContext = context;
        // The manager is built only together with a new instance. If another factory created the
        // instance first, this call keeps that factory's encrypted manager.
        if (instance == null){
            instance = new TMILoginModelImpl();
            tmApiManager = new TMApiManager.Builder(mContext)
                    .baseUrl(TMServerConfig.BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addInterceptor(new LogInterceptor())
                    .addCache(false)
                    .build();
        }
        return instance;
    }

    public static TMILoginModelImpl getInstanceTemp(Context context) {
        mContext = context;
        if (instance == null){
            instance = new TMILoginModelImpl();
        }

        // tempEncrypt is set before either header map is read, so both getEncryptHeader and
        // getEncryptHeaderNew see that mode.
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        tmEncryptBean.tempEncrypt = true;
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCache(false)
                .addHeader(tmEncryptBean.getEncryptHeader())
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(new LogInterceptor())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext.getApplicationContext()))
                .addHeader(tmEncryptBean.getEncryptHeaderNew())
                .build();
        return instance;
    }


    public static TMILoginModelImpl getInstance(Context context, Map<String, String> headMap) {
        mContext = context;
        if (instance == null){
            instance = new TMILoginModelImpl();
        }
        // The caller's headMap is added before the encryption header and interceptors, giving this
        // client the caller's headers plus the ones this class adds.
        tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addHeader(headMap)
                .addCache(false)
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(new LogInterceptor())
                .addHeader(new TMEncryptBean().getEncryptHeaderNew())
                .addSSLSocketFactory(SSLHelper.getSSLSocketFactory(mContext))
                .build();
        return instance;
    }

    @Override
    public void login(String mobile, final TMUserCallback<TMUser> callBack) {
        TMLoginAPIService loginService = tmApiManager.create(TMLoginAPIService.class);
        // The service proxy is created on each call. The inner callback saves the user before it
        // forwards, so callBack sees the user already stored.
        tmApiManager.call(loginService.login(Utils.createJson(mobile)), new RxSubscriber<>("member/login/memberLogin", new TMUserCallback<TMUser>() {
            @Override
            public void onError(Object action, Throwable e) {
                if (callBack != null) {
                    callBack.onError(action, e);
                }
            }

            @Override
            public void onCancel(Object action, Throwable e) {
                if (callBack != null) {
                    callBack.onCancel(action, e);
                }
            }

            @Override
            public void onNext(Object action, int code, String msg, TMUser user) {
                // A null user is not saved, but callBack still gets the code and message with the
                // null user.
                if (user != null) {
                    TMSharedPUtil.saveTMUser(mContext, user);
                }
                if (callBack != null) {
                    callBack.onNext(action, code, msg, user);
                }
            }
        }));
    }

    @Override
    public void register(String info, final RxStringCallback callBack) {
        TMLoginAPIService loginService = tmApiManager.create(TMLoginAPIService.class);
        // Forwards each event unchanged. The wrapper guards against a null callBack, which would
        // otherwise reach RxSubscriber directly.
        tmApiManager.call(loginService.register(Utils.createJson(info)), new RxSubscriber<>("member/login/register", new RxStringCallback() {

            @Override
            public void onNext(Object action, String result) {
                if (callBack != null) {
                    callBack.onNext(action, result);
                }
            }

            @Override
            public void onError(Object action, Throwable e) {
                if (callBack != null) {
                    callBack.onError(action, e);
                }
            }

            @Override
            public void onCancel(Object action, Throwable e) {
                if (callBack != null) {
                    callBack.onCancel(action, e);
                }
            }

        }));
    }

    @Override
    public void getValidateCode(String info, @NonNull TMValidateCodeCallback<TMValidateCode> callback) {
        TMLoginAPIService loginService = tmApiManager.create(TMLoginAPIService.class);
        // The callback goes straight to RxSubscriber with no wrapper and no null guard, which is
        // why the parameter is annotated @NonNull.
        tmApiManager.call(loginService.getValidateCode(Utils.createJson(info)), new RxSubscriber<>("member/member/sendMsg", callback));
    }

    @Override
    public void loginThird(String info, final TMUserCallback<TMUser> callBack) {
        TMLoginAPIService loginService = tmApiManager.create(TMLoginAPIService.class);
        tmApiManager.call(loginService.loginThird(Utils.createJson(info)), new RxSubscriber<>("/member/login/anotherLogin/", new TMUserCallback<TMUser>() {

            @Override
            public void onError(Object action, Throwable e) {
                if (callBack != null) {
                    callBack.onError(action, e);
                }
            }

            @Override
            public void onCancel(Object action, Throwable e) {
                if (callBack != null) {
                    callBack.onCancel(action, e);
                }
            }

            @Override
            public void onNext(Object action, int code, String msg, TMUser user) {
                // Saves the user before forwarding, so callBack sees it already stored.
                TMSharedPUtil.saveTMUser(mContext, user);
                if (callBack != null) {
                    callBack.onNext(action, code, msg, user);
                }
            }
        }));
    }


    @Override
    public void getConfigs(RxStringCallback callback) {
        TMLoginAPIService loginService = tmApiManager.create(TMLoginAPIService.class);
        // Sends no request body; the result comes back as a raw String through the given callback.
        tmApiManager.call(loginService.getConfigs(), new RxSubscriber<>("/api/Configs/getConfigs", callback));
    }

    @Override
    public void sendMsgV2(String info, RxStringCallback callBack) {
        TMLoginAPIService loginService = tmApiManager.create(TMLoginAPIService.class);
        // Like getValidateCode, the callback is passed to RxSubscriber directly, with its result
        // as a raw String.
        tmApiManager.call(loginService.sendMsgV2(Utils.createJson(info)), new RxSubscriber<>("/member/member/sendMsgV2", callBack));
    }

}

/*
 * A singleton for member queries. getMemberInfoNew reads the saved token, sends it as a "token"
 * header on a manager built for that call, and passes the text reply to the callback through an
 * RxSubscriber tagged GET_MEMBER_INFO_NEW.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.service.TMUserAPIService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Member lookups with the stored token, answered as text.
 */
public class TMUserApi {

    private static TMUserApi instance;
    private Context mContext;

    /**
     * The stored context is replaced on every call, so the token lookup always uses the
     * application context passed most recently.
     */
    public static TMUserApi getInstance(Context context) {
        if (instance == null) {
            instance = new TMUserApi();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    /** GET /member/Member/getMemberInfo?member_code= */
    public void getMemberInfoNew(String memberCode, RxStringCallback callback) {
        Map<String, String> headers = new HashMap<>();
        // The token is read at call time, so a token saved after login applies to the very next
        // request; the Builder takes headers as a map, so the map is filled first.
        headers.put("token", TMSharedPUtil.getTMToken(mContext));
        TMApiManager tmApiManager = new TMApiManager.Builder(mContext)
                .baseUrl(TMServerConfig.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addHeader(headers)
                .addInterceptor(new LogInterceptor())
                .build();
        tmApiManager.call(tmApiManager.create(TMUserAPIService.class).getMemberInfoNew(memberCode),
                new RxSubscriber<String>(TMServerConfig.GET_MEMBER_INFO_NEW, callback));
    }
}

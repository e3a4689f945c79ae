/*
 * Adds the stored member token as the SH_TOKEN header when TmDevkit has a context and a token is
 * saved; otherwise the request goes out unchanged.
 */
package com.pelnelix.ventures.devkit.network;

import android.content.Context;
import android.text.TextUtils;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.devkit.TmDevkit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the signed-in member's token (header "token") once TmDevkit is initialized.
 */
public class TmTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Null before TmDevkit is initialized, and then no preferences can be read.
        Context context = TmDevkit.getContext();
        String token = context == null ? null : TMSharedPUtil.getTMToken(context);
        // getTMToken gives an empty string rather than null when signed out, so this one check
        // covers both cases.
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().header(TMConstant.ServerHeader.SH_TOKEN, token).build());
    }
}

/*
 * Adds the kit's encryption headers to each request from a TMEncryptBean built anew on every call,
 * so no header values are kept between requests.
 */
package com.pelnelix.ventures.devkit.network;

import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the kit's encryption headers (TMEncryptBean: tmencrypt and the tm*new keys), fresh for
 * each request.
 */
public class TmEncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        TMEncryptBean bean = new TMEncryptBean();
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> e : bean.getEncryptHeader().entrySet()) {
            // header() replaces any header of the same name, and the new set is applied second, so
            // a key found in both maps takes the getEncryptHeaderNew value.
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : bean.getEncryptHeaderNew().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return chain.proceed(builder.build());
    }
}

/*
 * Builds one lazily created OkHttpClient that every devkit caller shares through
 * getInstance().internalEngine(), with 8-second connect and read timeouts. Each request passes the
 * token interceptor and then the encryption interceptor before it goes out.
 */
package com.pelnelix.ventures.devkit.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The devkit's shared OkHttp engine (member token and the kit's encryption headers on every
 * request), and the SaaS host the live modules call.
 */
public class TmOkClient {

    /** The SaaS (v2) host; TmDevkit sets it from the base config's fc_sass_v2. */
    public static String SAAS_V2 = "http://saas.platform.example";

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built client to other
     * threads.
     */
    private static volatile TmOkClient instance;
    private final OkHttpClient engine;

    private TmOkClient() {
        engine = new OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .addInterceptor(new TmTokenInterceptor())
                .addInterceptor(new TmEncryptInterceptor())
                .build();
    }

    public static TmOkClient getInstance() {
        if (instance == null) {
            synchronized (TmOkClient.class) {
                if (instance == null) {
                    instance = new TmOkClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient internalEngine() {
        return engine;
    }
}

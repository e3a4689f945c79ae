/*
 * Builds and caches one Retrofit service for the configuration endpoint. It is backed by an OkHttp
 * client that adds token and encryption interceptors and, when SSLHelper asks for it, a custom
 * socket factory and hostname verifier. The instance is created lazily when SingleHolder is first
 * touched, and it is replaced whenever BASE_URL no longer matches the address it was built with.
 */
package com.pelnelix.ventures.devkit;

import android.content.Context;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmEncryptInterceptor;
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier;
import com.pelnelix.ventures.devkit.network.TmTokenInterceptor;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.devkit.pojo.TResp;
import com.pelnelix.ventures.inf.SSLHelper;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class DevApi {

    private ApiService mService;
    private String mBaseUrl;

    /**
     * Callers should fetch the service through this method each time rather than keep it, since a
     * kept reference stays bound to the old base address.
     */
    public static ApiService getService() {
        // BASE_URL can change after the first call (the stored "domain" override): the service follows it
        if (!TMServerConfig.BASE_URL.equals(SingleHolder.INSTANCE.mBaseUrl)) {
            SingleHolder.INSTANCE = new DevApi();
        }
        return SingleHolder.INSTANCE.mService;
    }

    private DevApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(8, TimeUnit.SECONDS)
                .connectTimeout(8, TimeUnit.SECONDS);
        if (SSLHelper.needSSL) {
            // TmDevkit sets this context before its first getService call, so the SSL helper sees
            // a non-null context when TmDevkit starts the first request.
            Context context = TmDevkit.getContext();
            try {
                SSLSocketFactory sslSocketFactory = SSLHelper.getSSLSocketFactory(context);
                // If building the factory throws or yields null, the client keeps OkHttp's default
                // socket factory and hostname verifier.
                if (sslSocketFactory != null) {
                    builder.sslSocketFactory(sslSocketFactory);
                    builder.hostnameVerifier(new TmHostNameVerifier());
                }
            } catch (Exception ignore) {
            }
        }
        // Interceptors run in the order added for each request; at level NONE the logging
        // interceptor writes nothing.
        builder.addInterceptor(new TmTokenInterceptor())
                .addInterceptor(new TmEncryptInterceptor())
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));
        OkHttpClient client = builder.build();
        mService = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(TMServerConfig.BASE_URL)
                .build()
                .create(ApiService.class);
        // Recorded after the build so getService can compare it with the current BASE_URL.
        mBaseUrl = TMServerConfig.BASE_URL;
    }

    public interface ApiService {

        /**
         * 获取项目云的配置信息
         */
        @GET("fcinformation/AppConfig/getConf?config_id=1")
        Observable<TResp<AppConfig>> getLiveConfig();

    }

    private static class SingleHolder {
        private static volatile DevApi INSTANCE = new DevApi();
    }
}

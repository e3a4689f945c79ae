/*
 * Builder gathers the base URL, the Retrofit factories, the interceptors (header maps become
 * interceptors too), the cache flag and a socket factory. build() turns them into one OkHttpClient
 * with fixed timeouts and one Retrofit instance. create() gives service interfaces backed by that
 * Retrofit. call() reads each ResponseBody to a String on an IO thread and hands it to an
 * RxSubscriber on the main thread. Every list keeps insertion order, and that order is what OkHttp
 * and Retrofit receive.
 */
package com.pelnelix.ventures.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The kit's HTTP client: Retrofit over OkHttp, built with a Builder. Headers and interceptors
 * run in the order they were added, so a header added before an interceptor is already on the
 * request that interceptor sees. call() runs a request off the main thread and delivers the
 * answer on it.
 */
public class TMApiManager {

    /**
     * One Retrofit, so every created service shares the same client, cache and interceptors.
     */
    private final Retrofit retrofit;

    private TMApiManager(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Subscribing here starts the request; the observable must come from a service method
     * returning Observable<ResponseBody>, which needs an RxJava call adapter factory on the
     * builder.
     */
    public void call(Observable<ResponseBody> observable, RxSubscriber<?> subscriber) {
        observable.map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(ResponseBody body) throws Exception {
                        // The body is read on the IO scheduler; the finally block closes it even
                        // when reading fails, and a read failure reaches subscriber.onError.
                        try {
                            return body.string();
                        } finally {
                            body.close();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static class Builder {

        /**
         * Used only for the cache folder; with a null context the cache is skipped.
         */
        private final Context context;
        private String baseUrl;
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private boolean cache;
        private SSLSocketFactory sslSocketFactory;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Required: build() dereferences it, so a missing base URL throws NullPointerException
         * there.
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * Retrofit asks the factories in the order added, and the first one that handles a return
         * type wins.
         */
        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.add(factory);
            return this;
        }

        /**
         * As with call adapters, the first converter that accepts a type is used.
         */
        public Builder addConverterFactory(Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        /** Adds these headers to every request (replacing same-named ones), at this point of the chain. */
        public Builder addHeader(Map<String, String> headers) {
            // The map is copied, so later changes to the caller's map do not affect requests; a
            // null map yields an interceptor that adds nothing.
            final Map<String, String> copy = headers == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(headers);
            interceptors.add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> e : copy.entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            // header() replaces any earlier value of that name; entries with a
                            // null key or value are skipped.
                            builder.header(e.getKey(), e.getValue());
                        }
                    }
                    // Later interceptors and the network see the request with these headers.
                    return chain.proceed(builder.build());
                }
            });
            return this;
        }

        /** With true, answers are kept in a 10 MB HTTP cache in the app's cache folder. */
        public Builder addCache(boolean cache) {
            // The last call wins; false after true turns the cache off.
            this.cache = cache;
            return this;
        }

        /** A socket factory for the server's own certificate; null keeps the default. */
        public Builder addSSLSocketFactory(SSLSocketFactory factory) {
            this.sslSocketFactory = factory;
            return this;
        }

        public TMApiManager build() {
            // Fixed timeouts: 15 s to connect, and 20 s for each read or write.
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS);
            // Application interceptors run in this order on the request and in reverse order on
            // the response.
            for (Interceptor i : interceptors) {
                client.addInterceptor(i);
            }
            if (cache && context != null) {
                // 10 * 1024 * 1024 = 10485760 bytes, in the "tm_http" folder under getCacheDir().
                client.cache(new Cache(new File(context.getCacheDir(), "tm_http"), 10 * 1024 * 1024));
            }
            if (sslSocketFactory != null) {
                client.sslSocketFactory(sslSocketFactory);
            }
            String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
            Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(url).client(client.build());
            for (CallAdapter.Factory f : callAdapterFactories) {
                retrofit.addCallAdapterFactory(f);
            }
            for (Converter.Factory f : converterFactories) {
                retrofit.addConverterFactory(f);
            }
            return new TMApiManager(retrofit.build());
        }
    }
}

/*
 * Builds the OkHttp client used for reports, with 10-second connect and read timeouts. When the
 * report-server property holds a URL that OkHttp can parse, it also adds an interceptor that gives
 * each outgoing request that server's scheme, host and port, while the request's own path and
 * query stay as the caller set them. Any path in the property's URL is not used.
 */
package com.huawei.publishsdk;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the OkHttpClient the SDK's reports go out on. The report server is a setting: the system
 * property publishsdk.report.server (a base URL, e.g. http://127.0.0.1:8080) sends every request to that
 * server, keeping its path and query.
 */
public class HttpClientFactory {
    /**
     * Read on every createClient call, so changing it affects only clients built afterwards.
     */
    public static final String REPORT_SERVER = "publishsdk.report.server";

    public OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        final HttpUrl server = HttpUrl.parse(System.getProperty(REPORT_SERVER, ""));
        if (server != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        return builder.build();
    }
}

/*
 * Measures the time spent in chain.proceed, which covers every interceptor after this one and the
 * network.
 */
package com.pelnelix.ventures.api.interceptor;

import com.pelnelix.ventures.log.TMLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request line and its answer's status and time (through TMLog, so only in debug).
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic; dividing by 1000000 truncates, so 1999999 ns logs as 1 ms.
        long start = System.nanoTime();
        TMLog.i(TAG, request.method() + " " + request.url());
        // If proceed throws, no answer line is logged and the exception propagates.
        Response response = chain.proceed(request);
        TMLog.i(TAG, response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + " ms)");
        return response;
    }
}

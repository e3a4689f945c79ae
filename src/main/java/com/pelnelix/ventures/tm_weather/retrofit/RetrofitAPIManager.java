/*
 * Builds Retrofit services for the weather API over one shared OkHttp client with 15-second
 * connect and read timeouts. Callers take the single manager from getInstance and then ask it for
 * a service per base address; the nested converter factory parses each response body into a
 * JSONObject.
 */
package com.pelnelix.ventures.tm_weather.retrofit;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit manager of the weather API: builds the service for an address, answers turned into org.json.JSONObject
 */
public class RetrofitAPIManager {

    private static RetrofitAPIManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static synchronized RetrofitAPIManager getInstance() {
        if (instance == null) {
            instance = new RetrofitAPIManager();
        }
        return instance;
    }

    /**
     * Each call builds a new Retrofit over the shared client. A trailing slash is added when
     * missing because Retrofit rejects a base URL whose path doesn't end in one, so a base ending
     * in /api becomes /api/.
     */
    public CommonAPIService getCommonAPIServiceConvertToJSONObject(String baseUrl) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(new JSONObjectConverterFactory())
                .build()
                .create(CommonAPIService.class);
    }

    static class JSONObjectConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory can't convert the type, so only
            // JSONObject return types are handled here.
            if (type != JSONObject.class) {
                return null;
            }
            return (Converter<ResponseBody, JSONObject>) body -> {
                try {
                    return new JSONObject(body.string());
                } catch (org.json.JSONException e) {
                    // A parse failure comes out as an IOException, which Retrofit reports as a
                    // failed call; the finally block closes the body in every case.
                    throw new java.io.IOException(e);
                } finally {
                    body.close();
                }
            };
        }
    }
}

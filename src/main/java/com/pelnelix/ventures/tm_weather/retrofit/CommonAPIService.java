/*
 * Retrofit endpoint for the weather query: a GET to weather/query with each map entry sent as a
 * query parameter.
 */
package com.pelnelix.ventures.tm_weather.retrofit;

import org.json.JSONObject;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Weather query: weather/query?city=<city>
 */
public interface CommonAPIService {

    @GET("weather/query")
    Call<JSONObject> getWeather(@QueryMap LinkedHashMap<String, String> params);
}

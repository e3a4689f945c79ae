package com.pelnelix.ventures.tm_weather.retrofit;

import org.json.JSONObject;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 天气查询：weather/query?city=城市
 */
public interface CommonAPIService {

    @GET("weather/query")
    Call<JSONObject> getWeather(@QueryMap LinkedHashMap<String, String> params);
}

/*
 * Gson maps the nested reply dataBean.weather.nowWeather onto these classes. Any level can be
 * null, so a reader must check each one before taking the weather text and the temperature, both
 * of which are kept as strings.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The weather of an area now.
 */
public class TMWeather {

    @SerializedName("dataBean")
    public DataBean dataBean;

    public static class DataBean {

        @SerializedName("weather")
        public Weather weather;
    }

    public static class Weather {

        @SerializedName("nowWeather")
        public NowWeather nowWeather;
    }

    public static class NowWeather {

        @SerializedName("weather")
        public String weather;
        @SerializedName("temperature")
        public String temperature;
    }
}

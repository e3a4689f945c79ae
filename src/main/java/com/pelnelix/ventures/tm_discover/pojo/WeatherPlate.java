/*
 * Pairs a discovery plate with the current weather looked up for it, for one list row.
 */
package com.pelnelix.ventures.tm_discover.pojo;

import com.pelnelix.ventures.tm_qing_news.pojo.TMWeather;

/**
 * 天气版块：版块本身，及定位后查到的当前天气（未查到时为 null）
 */
public class WeatherPlate {
    public Plates.Plate plate;
    public TMWeather.Weather weather;
}

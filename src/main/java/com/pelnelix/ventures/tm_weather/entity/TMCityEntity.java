package com.pelnelix.ventures.tm_weather.entity;

/**
 * 一个城市
 */
public class TMCityEntity {

    private String city;

    public String getCity() {
        return city;
    }
}

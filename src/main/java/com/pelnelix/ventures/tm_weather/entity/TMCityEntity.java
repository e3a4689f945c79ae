/*
 * Holds a city name, which getCity alone exposes.
 */
package com.pelnelix.ventures.tm_weather.entity;

/**
 * A city
 */
public class TMCityEntity {

    private String city;

    public String getCity() {
        return city;
    }
}

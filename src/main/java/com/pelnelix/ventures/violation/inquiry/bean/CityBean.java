/*
 * A queryable city; AddCarActivity fills a list of these from the cities reply with Gson.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

/**
 * A city where violations can be queried, sorted by initial letter (sortLetters)
 */
public class CityBean {

    /**
     * The underscore name matches the reply's JSON key that Gson reads.
     */
    private String city_name;
    private String sortLetters;

    public String getCity_name() {
        return city_name;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}

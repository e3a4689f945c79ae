package com.pelnelix.ventures.violation.inquiry.bean;

/**
 * 可查询违章的城市，按首字母（sortLetters）排序
 */
public class CityBean {

    private String city_name;
    private String sortLetters;

    public String getCity_name() {
        return city_name;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}

package com.pelnelix.ventures.violation.inquiry.bean;

/**
 * 省份，按首字母（sortLetters）排序
 */
public class ProvinceBean {

    private String provinceName;
    private String sortLetters;

    public String getProvinceName() {
        return provinceName;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}

/*
 * A read-only province holder; with no constructor or setters, its fields are null unless set by
 * reflection.
 */
package com.pelnelix.ventures.violation.inquiry.bean;

/**
 * Province, sorted by initial letter (sortLetters)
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

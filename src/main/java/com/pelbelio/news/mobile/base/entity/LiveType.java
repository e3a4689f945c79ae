/*
 * Id and display name of a live category. CreateLiveActivity sends the id as category_id and shows
 * the name.
 */
package com.pelbelio.news.mobile.base.entity;

/**
 * A category a live can be created in.
 */
public class LiveType {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

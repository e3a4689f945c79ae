/*
 * Reply holding only the category list. CreateLiveActivity treats a null or empty data as having
 * no categories.
 */
package com.pelbelio.news.mobile.base.rep;

import com.pelbelio.news.mobile.base.entity.LiveType;

import java.util.List;

/**
 * The categories a live can be created in.
 */
public class LiveTypeRep {

    private List<LiveType> data;

    public List<LiveType> getData() {
        return data;
    }
}

/*
 * A reply wrapped twice. The outer object has a code, and its BaseRep holds the History list in
 * data and the overall count in total.
 */
package com.pelbelio.news.mobile.base.rep;

import com.pelbelio.news.mobile.base.entity.History;

import java.util.List;

/**
 * A page of the member's own lives: data.data.
 */
public class HistoryListRep {

    private int code;
    private BaseRep<List<History>> data;

    public int getCode() {
        return code;
    }

    public BaseRep<List<History>> getData() {
        return data;
    }
}

/*
 * A generic paged answer: code and msg at the top, with a Page holding the typed list and the
 * total count.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import java.util.List;

/**
 * A page of items: data.list and data.total.
 */
public class TPageResult<T> {

    public int code;
    public String msg;
    public Page<T> data;

    public static class Page<T> {
        public List<T> list;
        public int total;
    }
}

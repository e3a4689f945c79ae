/*
 * A status code and message sit beside a Data object whose starId is a string.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Answer of a star: the new star's id.
 */
public class PraiseResult {

    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String starId;
    }
}

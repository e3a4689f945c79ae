package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Answer of the report call: code and msg.
 */
public class BaseResult2 {

    /**
     * Code and msg only, with no data or status.
     */
    public int code;
    public String msg;
}

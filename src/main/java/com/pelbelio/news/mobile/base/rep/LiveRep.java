/*
 * Reply to creating a live. CreateLiveActivity shows msg on every reply and treats only code 200
 * as success.
 */
package com.pelbelio.news.mobile.base.rep;

/**
 * Answer of a live's creation: code, msg and the new live's id.
 */
public class LiveRep {

    private int code;
    private String msg;
    private int id;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }
}

/*
 * Has getters only, so the fields are filled by whatever parses the reply. T sets the type of data
 * for each call.
 */
package com.pelbelio.news.mobile.base.entity;

/**
 * An answer of the server: code (200 is success), msg and data.
 */
public class APIResult<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * An answer with its payload under "data".
 */
public class ApiRes<T> {

    /**
     * Generic answer: a code, a msg and a typed payload.
     */
    public int code;
    public String msg;
    public T data;
}

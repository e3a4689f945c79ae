package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * The plain answer of the server: code (200 is success), msg, status, and data where there is one.
 */
public class BaseResult<T> {

    /**
     * Base of several answer types; subclasses with Object data read only code and msg.
     */
    public int code;
    public String msg;
    public int status;
    public T data;
}

/*
 * Generic reply envelope. code and msg report the outcome, data carries T, and total counts all
 * items across pages.
 */
package com.pelbelio.news.mobile.base.rep;

/**
 * A list answer: data and total.
 */
public class BaseRep<T> {

    private int code;
    private String msg;
    private T data;
    private int total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}

/*
 * Gson fills data with the type the caller names, e.g. TResp<TMUser>.
 */
package com.pelnelix.ventures.devkit.pojo;

/**
 * The server's answer envelope {code, msg, data}.
 */
public class TResp<T> {

    public int code;
    public String msg;
    public T data;
}

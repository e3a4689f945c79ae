/*
 * Answer envelope with getters only; its fields get values only through whatever fills them by
 * name.
 */
package com.pelnelix.ventures.api;

/**
 * The server's answer envelope {code, msg, data}; data stays as Gson parses it (LinkedTreeMap,
 * List, ...).
 */
public class TMResponse {

    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}

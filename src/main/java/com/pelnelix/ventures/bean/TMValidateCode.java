/*
 * Holds the SMS code reply as Gson fills it; there are only getters, so the values come only from
 * parsing.
 */
package com.pelnelix.ventures.bean;

/**
 * Reply of the SMS code request: {code, msg}.
 */
public class TMValidateCode {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Reply to a like. Besides code and msg, a nested Data holds the new like's id.
 */
package com.pelbelio.news.mobile.base.rep;

/**
 * Answer of a like: code and the new like's id.
 */
public class AddPraiseResult {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested because the id arrives inside a data object, not at the top level.
     */
    public static class Data {
        private int like_id;

        public int getLike_id() {
            return like_id;
        }
    }
}

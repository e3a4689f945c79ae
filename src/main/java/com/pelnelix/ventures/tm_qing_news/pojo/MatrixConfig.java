/*
 * Gson fills this reply with the list of key and value settings; getData hands back that same
 * list, or null when the reply has no data field.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The media settings: key and value pairs.
 */
public class MatrixConfig extends BaseResult {

    @SerializedName("data")
    private List<Setting> data;

    public List<Setting> getData() {
        return data;
    }

    public static class Setting {

        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}

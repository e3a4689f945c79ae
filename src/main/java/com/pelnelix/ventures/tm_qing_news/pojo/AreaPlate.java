/*
 * Gson model of one page of an area's news: the total page count and this page's items.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the news of an area.
 */
public class AreaPlate extends BaseResult {

    /**
     * Null when the reply has no data field.
     */
    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("totalPage")
        public int totalPage;
        @SerializedName("informations")
        public List<Information> informations;
    }
}

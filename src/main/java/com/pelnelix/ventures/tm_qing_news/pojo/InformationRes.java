/*
 * Gson model of one page of news items with the total page count, for paging.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of news items.
 */
public class InformationRes extends BaseResult {

    /**
     * Null when the reply has no page field.
     */
    @SerializedName("page")
    public Page page;

    public static class Page {

        @SerializedName("list")
        public List<Information> list;
        @SerializedName("totalPage")
        public int totalPage;
    }
}

/*
 * Gson reads data.infos as the entries of the page and totalPage as the page count, which a caller
 * can compare with its page number to stop loading.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the recommendation feed.
 */
public class RecommendResp {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("infos")
        public List<RecommendInfo> infos;
        @SerializedName("totalPage")
        public int totalPage;
    }
}

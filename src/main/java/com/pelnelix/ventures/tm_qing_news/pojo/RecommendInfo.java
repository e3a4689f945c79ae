/*
 * One read-only entry of the recommendation feed, parsed by Gson into private fields that have
 * getters only.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended item: itemType 1 a web page, 2 an atlas, 4 a video; publishTime in seconds.
 */
public class RecommendInfo {

    @SerializedName("itemId")
    private int itemId;
    @SerializedName("itemType")
    private int itemType;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("coverUrl")
    private String coverUrl;
    /**
     * resource is kept as sent; nothing here reads it.
     */
    @SerializedName("resource")
    private String resource;
    /**
     * Stored as a long so any seconds value fits. Multiply it by 1000 for Java's millisecond APIs:
     * 1600000000 s becomes 1600000000000 ms.
     */
    @SerializedName("publishTime")
    private long publishTime;

    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getResource() {
        return resource;
    }

    public long getPublishTime() {
        return publishTime;
    }
}

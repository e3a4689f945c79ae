/*
 * A read-only item that Gson parses from the personalised feed. Every field is private and has
 * only a getter, so nothing changes after parsing.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A personalised item: type 5 video, 32 image and text, 22 big image, else text.
 */
public class PersonalityBean {

    @SerializedName("type")
    private int type;
    @SerializedName("cover_url")
    private String cover_url;
    /**
     * category_id and item_id are strings here, unlike the int ids of RecommendInfo, so compare
     * them as strings.
     */
    @SerializedName("category_id")
    private String category_id;
    /**
     * extra1 and extra2 are kept as raw strings; this class gives them no meaning.
     */
    @SerializedName("extra1")
    private String extra1;
    @SerializedName("extra2")
    private String extra2;
    @SerializedName("item_id")
    private String item_id;
    /**
     * publish_time stays the string that was sent; it is not parsed into a number or a date.
     */
    @SerializedName("publish_time")
    private String publish_time;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("url")
    private String url;

    public int getType() {
        return type;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}

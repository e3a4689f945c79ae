/*
 * The atlas adapter loads url as the image and shows desc as its text.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One photo of an atlas.
 */
public class PhotoItem {

    @SerializedName("url")
    public String url;
    @SerializedName("desc")
    public String desc;
}

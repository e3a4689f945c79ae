/*
 * Carries one article page's settings, parsed from the JSON that informationCallback receives. The
 * int flags count as set when they are non-zero. H5Fragment keeps one instance per page URL and
 * refreshes it in place through update.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import com.google.gson.annotations.SerializedName;

/**
 * What an article page tells through informationCallback: may it be shared and starred, is it
 * starred (starId), may it be reprinted, and what to share.
 */
public class JSInfo {

    @SerializedName("informationId")
    public int informationId;
    @SerializedName("isShowShare")
    public int isShowShare;
    @SerializedName("isShowStar")
    public int isShowStar;
    @SerializedName("starId")
    public int starId;
    @SerializedName("isReprint")
    public int isReprint;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("share_pic")
    public String share_pic;

    /** Takes the newer page's values. */
    public void update(JSInfo info) {
        // Every field is copied, so a field missing from the newer report becomes 0 or null.
        informationId = info.informationId;
        isShowShare = info.isShowShare;
        isShowStar = info.isShowStar;
        starId = info.starId;
        isReprint = info.isReprint;
        title = info.title;
        description = info.description;
        share_pic = info.share_pic;
    }
}

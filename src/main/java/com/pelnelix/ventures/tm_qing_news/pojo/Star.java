/*
 * Gson fills both fields straight from the reply; nothing here checks or converts them.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The page a star (or a footprint) keeps: its address, extUrl 1 for an outside page.
 */
public class Star {

    @SerializedName("h5url")
    public String h5url;
    @SerializedName("extUrl")
    public int extUrl;
}

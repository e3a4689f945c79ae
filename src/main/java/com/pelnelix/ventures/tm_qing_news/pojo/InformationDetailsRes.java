/*
 * Gson model of the reply carrying one news item's details, with data null when absent.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The reply holding one news item's details.
 */
public class InformationDetailsRes extends BaseResult {

    @SerializedName("data")
    public InformationDetails data;
}

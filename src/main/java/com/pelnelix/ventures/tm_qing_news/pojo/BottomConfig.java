/*
 * Gson holder for two bottom-bar settings, both read as strings, one of them a plate id.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class BottomConfig {

    @SerializedName("fcNewsPlateID")
    public String plateId;
    @SerializedName("qinghai_state")
    public String isQingHai;
}

/*
 * Gson model of one area from the server: id, code, name and its parents' ids as one
 * comma-separated string.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * An area (province, city or district); pids lists its parents, comma separated.
 */
public class AreaResp {

    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("pids")
    public String pids;
}

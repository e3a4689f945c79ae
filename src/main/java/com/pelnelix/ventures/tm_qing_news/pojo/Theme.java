/*
 * Gson parses one page of a theme into a page count, a news list and a raw info element. info
 * stays a JsonElement because the server sends either an object or an empty array.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a theme: its head (an object, or an empty array when it has none) and its news.
 */
public class Theme {

    @SerializedName("info")
    public JsonElement info;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("list")
    public List<Information> list;

    /**
     * Parsing a Theme does not fill this class, since info is typed JsonElement. To convert info
     * into it, info must be an object, because an empty array cannot become an Info.
     */
    public static class Info {

        @SerializedName("themeImg")
        public String themeImg;
        @SerializedName("themeName")
        public String themeName;
        @SerializedName("keyWords")
        public String keyWords;
        @SerializedName("description")
        public String description;
    }
}

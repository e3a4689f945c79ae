/*
 * Gson parses the channel list from the data key into Category objects. Each one carries its plate
 * id and name, display flags, a linked plate, an address and a style from config.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The channel list of the news home; each channel is kept in the shared preferences as it came.
 */
public class PCategory extends BaseResult {

    @SerializedName("data")
    public List<Category> categoryList;

    public static class Category {

        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("plate_name")
        public String plateName;
        /**
         * isShow and isOther are ints as the server sends them, not booleans.
         */
        @SerializedName("is_show")
        public int isShow;
        @SerializedName("is_other")
        public int isOther;
        @SerializedName("other_plate_id")
        public int otherPlateId;
        @SerializedName("type_name")
        public String typeName;
        @SerializedName("url")
        public String url;
        @SerializedName("config")
        public Config config;
        /**
         * The page's fragment class, set by CategoryHelper.getFragmentName.
         */
        @SerializedName("fragment_name")
        public String fragmentName;
    }

    /**
     * Holds only the style string of a channel's config object; Gson drops any other keys in that
     * object.
     */
    public static class Config {

        @SerializedName("style")
        public String style;
    }
}

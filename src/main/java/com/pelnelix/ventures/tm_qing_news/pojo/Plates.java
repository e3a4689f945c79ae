/*
 * Gson target for a list of plates under the data key, extending BaseResult; each Plate carries
 * its display settings, nested layout objects and its own Information items.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Plates extends BaseResult {

    @SerializedName("data")
    public List<Plate> plateList;

    /**
     * Row and width-height layout values, both kept as strings.
     */
    public static class ExtendStyle {
        @SerializedName("row")
        public String row;
        @SerializedName("widthHeight")
        public String widthHeight;
    }

    public static class TemplateConf {
        @SerializedName("limit")
        public String limit;
        @SerializedName("style")
        public String style;
    }

    public static class Plate {

        @SerializedName("back_color")
        public String backColor;
        @SerializedName("icon")
        public String icon;
        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("plate_name")
        public String plateName;
        @SerializedName("information_list")
        public List<Information> serviceLists;
        @SerializedName("is_show_header")
        public int isShowHeader;
        @SerializedName("template_conf")
        public TemplateConf templateConf;
        @SerializedName("extend_style")
        public ExtendStyle extendStyle;
        @SerializedName("recommend_matrix_list")
        public List<MatrixListInfo> matrixListInfos;
        /**
         * Marked transient, so Gson neither reads nor writes it; it starts at 0 and holds state
         * kept on the app side.
         */
        public transient int discoverPageIndex;
    }
}

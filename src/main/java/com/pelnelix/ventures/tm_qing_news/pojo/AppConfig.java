/*
 * Gson target for an app configuration payload: the outer object holds a numeric config id and the
 * nested Config object found under the config_json key.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AppConfig {

    @SerializedName("config_json")
    public Config config;
    @SerializedName("config_id")
    public int configId;

    /**
     * Display settings and feature switches; when a key is absent, Gson leaves a boolean field
     * false and an int field 0.
     */
    public static class Config {

        @SerializedName("shareLogo")
        public String shareLogo;
        @SerializedName("siteLogo")
        public String siteLogo;
        @SerializedName("siteHomeLogo")
        public String siteHomeLogo;
        @SerializedName("matrixLogo")
        public String matrixLogo;
        @SerializedName("appSiteName")
        public String appSiteName;
        @SerializedName("isEnableScanNum")
        public boolean isEnableScanNum;
        @SerializedName("isEnableLikeNum")
        public boolean isEnableLikeNum;
        @SerializedName("isEnableMedia")
        public boolean isEnableMedia;
        @SerializedName("editorSwitch")
        public boolean editorSwitch;
        @SerializedName("matrixSwitch")
        public boolean matrixSwitch;
        @SerializedName("reporterSwitch")
        public boolean reporterSwitch;
        @SerializedName("classSwitch")
        public boolean classSwitch;
        /**
         * Has no SerializedName, so Gson matches it by its own field name, header; its values stay
         * untyped Objects.
         */
        public Map<String, Object> header;
        /**
         * Several Java names differ from their JSON keys, such as area for default_city and
         * helpColor for sub_color, so search by the key when tracing server data.
         */
        @SerializedName("default_city")
        public String area;
        @SerializedName("tag_color")
        public String tagColor;
        @SerializedName("sub_color")
        public String helpColor;
        @SerializedName("topStyle")
        public int topStyle;
        @SerializedName("fixed_plate_count")
        public int fixedCount;
        @SerializedName("default_show_plate_count")
        public int defaultIndex;
        @SerializedName("saas_domain")
        public String saasDomain;

    }
}

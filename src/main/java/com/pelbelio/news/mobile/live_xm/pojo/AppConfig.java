/*
 * Gson target for an app configuration record: an id plus a nested Config object decoded from the
 * config_json key. Config holds site names, logo strings, a style number, feature switches and an
 * extra header map. There are no methods, so callers read the public fields directly.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AppConfig {

    @SerializedName("config_id")
    public int configId;
    @SerializedName("config_json")
    public Config config;

    public static class Config {

        @SerializedName("saas_domain")
        public String saasDomain;
        @SerializedName("appSiteName")
        public String appSiteName;
        @SerializedName("live_version")
        public String liveVersion;
        @SerializedName("siteLogo")
        public String siteLogo;
        @SerializedName("siteHomeLogo")
        public String siteHomeLogo;
        @SerializedName("shareLogo")
        public String shareLogo;
        @SerializedName("topStyle")
        public int topStyle;
        @SerializedName("matrixLogo")
        public String matrixLogo;
        /**
         * A missing key leaves each boolean false and topStyle 0, so an absent switch reads as
         * off.
         */
        @SerializedName("matrixSwitch")
        public boolean matrixSwitch;
        @SerializedName("isNORestrictThumbs")
        public boolean isNORestrictThumbs;
        @SerializedName("isEnableCommentNum")
        public boolean isEnableCommentNum;
        @SerializedName("isEnableLikeNum")
        public boolean isEnableLikeNum;
        @SerializedName("isEnableScanNum")
        public boolean isEnableScanNum;
        @SerializedName("sub_color")
        public String helpColor;
        /**
         * This field has no annotation, so Gson reads the key header; untyped JSON numbers inside
         * it arrive as Double.
         */
        public Map<String,Object> header;
    }
}

/*
 * Gson model for an app config response whose "config_json" object carries the OSS bucket, custom
 * domain, endpoint and a web view user agent (JSON key "webview_userAgent").
 */
package com.pelnelix.ventures.devkit.pojo;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("config_json")
    public Config configJson;

    public static class Config {

        @SerializedName("bucket")
        public String bucket;
        @SerializedName("customDomain")
        public String customDomain;
        @SerializedName("endpoint")
        public String endpoint;
        @SerializedName("webview_userAgent")
        public String userAgent;

    }
}

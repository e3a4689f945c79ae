/*
 * Gson parses a service entry; which of the address fields matters depends on serviceType.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A service: serviceType 1 is a native page (androidSrc with androidConf), else a web page (url).
 */
public class ServiceInfo {

    @SerializedName("serviceName")
    public String serviceName;
    @SerializedName("url")
    public String url;
    @SerializedName("serviceType")
    public int serviceType;
    @SerializedName("androidSrc")
    public String androidSrc;
    @SerializedName("androidConf")
    public String androidConf;
    /**
     * ak is kept as sent; this class gives it no meaning.
     */
    @SerializedName("ak")
    public String ak;
}

/*
 * Gson target for image-upload settings: an authentication API address, an endpoint and a bucket
 * name, all strings.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

public class UploadImageConfig {

    @SerializedName("app_authentication_api")
    public String stsUrl;
    @SerializedName("endpoint")
    public String endPoint;
    @SerializedName("bucket")
    public String bucket;
}

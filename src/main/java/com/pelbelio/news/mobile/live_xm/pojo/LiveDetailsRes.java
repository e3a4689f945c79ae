/*
 * Gson target for a live-detail response. It adds schedule, status, URL, switch and id fields to
 * the Live entity it extends, plus TabConfig entries from tab_config. It has no logic; callers
 * read the public fields.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;
import com.pelbelio.news.mobile.base.entity.Live;

import java.util.List;

public class LiveDetailsRes extends Live {

    @SerializedName("platelive_id")
    public long plateliveId;
    @SerializedName("star_id")
    public int startId;
    @SerializedName("live_status")
    public int liveStatus;
    @SerializedName("start_time")
    public String startTime;
    @SerializedName("end_time")
    public String endTime;
    /**
     * This field has no annotation, so Gson matches the key countdown; it is a long, unlike the
     * int switches.
     */
    public long countdown;
    @SerializedName("share_url")
    public String shareUrl;
    @SerializedName("h5_url")
    public String h5LiveUrl;
    @SerializedName("preview_url")
    public String previewUrl;
    @SerializedName("open_subscribe")
    public int openSubscribe;
    @SerializedName("is_count_down")
    public int is_count_down;
    @SerializedName("like_id")
    public int likeId;
    @SerializedName("plate_id")
    public long plateId;
    @SerializedName("show_type")
    public int showType;
    @SerializedName("is_panorama")
    public int is_panorama;
    @SerializedName("tab_config")
    public List<TabConfig> tabConfigs;
}

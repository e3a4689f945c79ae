/*
 * Gson target for service settings: three plate ids and two video playback settings, all kept as
 * strings, so callers must parse any numeric or flag value.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

public class ServiceConfigResp {

    @SerializedName("plate_id")
    public String plantId;
    @SerializedName("live_plate_id")
    public String livePlantId;
    @SerializedName("video_plate_id")
    public String videoPlantId;
    @SerializedName("video_float_play")
    public String video_float_play;
    @SerializedName("video_full_screen")
    public String video_full_screen;
}

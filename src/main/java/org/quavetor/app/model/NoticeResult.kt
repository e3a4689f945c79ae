/*
 * Gson target for burst_describe and video_size; videoSize stays 0 when video_size is absent.
 */
package org.quavetor.app.model

import com.google.gson.annotations.SerializedName

class NoticeResult{
    @SerializedName("burst_describe")
    var describe: String ?= null

    @SerializedName("video_size")
    var videoSize: Int ?= 0
}

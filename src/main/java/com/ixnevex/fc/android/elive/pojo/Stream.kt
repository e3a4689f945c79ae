/*
 * Gson-mapped RTMP and HLS pull addresses, each empty until parsed.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 直播流
 */

class Stream{
    @SerializedName("pull_rtmp")
    var pullRtmp: String? = ""

    @SerializedName("pull_hls")
    var pullHls: String? = ""
}

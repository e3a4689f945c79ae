/*
 * Gson model of one stream of a live, with ids, a name, a playback address and a nested Stream
 * object. isSelected is local state only.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LiveStream {

    /**
     * id : 27
     * live_id : 10
     * stream_id : 14
     * name : 12
     * playback_url :
     * stream : {"hls":"","flv":""}
     */


    @SerializedName("id")
    var id: Long? = 0
    @SerializedName("live_id")
    var liveId: Long? = 0
    @SerializedName("stream_id")
    var streamId: Long? = 0
    @SerializedName("name")
    var name: String? = ""
    @SerializedName("playback_url")
    var playbackUrl: String? = null
    @SerializedName("stream")
    var stream: Stream? = null

    /**
     * Transient, so Gson skips it. After parsing it is always false.
     */
    @Transient
    var isSelected = false

}

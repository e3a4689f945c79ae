/*
 * Gson maps the server's configuration JSON keys onto these fields, for example "burst_describe"
 * into describe and "video_size" into videoSize.
 */
package org.quavetor.app.model

import com.google.gson.annotations.SerializedName

class ConfigResult {
    @SerializedName("burst_describe")
    var describe: String? = null
    /**
     * A missing key keeps the 0 default, while an explicit JSON null sets the field to null.
     */
    @SerializedName("video_size")
    var videoSize: Int? = 0
    @SerializedName("comment_points")
    var commentPoints: Int? = 0
    @SerializedName("share_points")
    var sharePoints: Int? = 0
    @SerializedName("like_points")
    var likePoints: Int? = 0
    @SerializedName("approved_points")
    var approvedPoints: Int? = 0
}

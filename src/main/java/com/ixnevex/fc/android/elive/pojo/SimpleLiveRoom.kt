/*
 * Gson-mapped list entry for a live room, holding its id, platelive_id and cover link.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 直播间列表信息
 */

class SimpleLiveRoom {

    @SerializedName("id")
    var roomId: Long? = null

    @SerializedName("platelive_id")
    var plateliveId: Long? = null

    @SerializedName("live_cover")
    var liveCover: String? = null
}

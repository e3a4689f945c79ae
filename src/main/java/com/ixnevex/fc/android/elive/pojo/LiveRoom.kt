/*
 * Gson model of a live room: id, name, status code and cover image address. The status is compared
 * against the companion constants 1, 2 and 3.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LiveRoom {

    /**
     * id : 27
     * name : lzdnjdnd33
     * status : 2
     * live_cover :
     */

//    直播间状态,状态=1,"等待中",上一场直播(已结束状态)
    @SerializedName("id")
    var id: Long? = 0


    @SerializedName("name")
    var name: String? = null
    /**
     * Defaults to 0, which matches none of the STATUS constants.
     */
    @SerializedName("status")
    var status: Int? = 0
    @SerializedName("live_cover")
    var liveCover: String? = ""

    companion object{
        /**
         * 直播间状态
         * 等待中
         * 直播中
         * 回看
         */
        const val STATUS_WAITING = 1
        const val STATUS_LIVE = 2
        const val STATUS_BACK = 3
    }

}

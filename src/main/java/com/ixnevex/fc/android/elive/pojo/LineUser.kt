/*
 * Gson model pairing a user id with a portrait address, which is stored in userHead.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LineUser {

    /**
     * "user_id":6667777,
    "user_portrait": "http://www.xxx.com/xxx.jpg"
     */
    @SerializedName("user_id")
    var userId:Long? = null

    @SerializedName("user_portrait")
    var userHead:String? =null

}

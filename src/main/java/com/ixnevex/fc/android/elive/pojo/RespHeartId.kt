/*
 * Gson model of a response whose only field is the request_id string.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class RespHeartId {


    /**
     * request_id : f543e048bb1ed19bb23f9dab2f4ac7b1
     */

    @SerializedName("request_id")
    var requestId: String? = null

}

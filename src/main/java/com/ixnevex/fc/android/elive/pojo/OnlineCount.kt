/*
 * Gson model holding the online_num count, which is null when absent.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class OnlineCount {

    /**
     * online_num : 13
     */

    @SerializedName("online_num")
    var onLineNum: Int? = null


}

/*
 * Gson model holding only a status code, which is null when absent.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LiveStatus {

    /**
     * status : 2
     */

    @SerializedName("status")
    var status: Int? = null


}

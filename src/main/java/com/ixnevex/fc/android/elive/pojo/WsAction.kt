/*
 * Gson-mapped websocket action: an action name, with its id nested under the JSON key "data".
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * websocket收发数据的动作
 */

class WsAction {
    @SerializedName("action")
    var action: String? = null

    @SerializedName("data")
    var id: ID? = null

    class ID {
        @SerializedName("id")
        var id: Long? = null
    }
}

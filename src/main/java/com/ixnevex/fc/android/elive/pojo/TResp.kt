/*
 * Generic Gson envelope for backend replies, with a result code, a message and a typed data
 * payload.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 请求后台的统一返回值类型
 */

class TResp<T> {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var message: String? = null

    @SerializedName("data")
    var data: T? = null
}

/*
 * Gson model for one chat comment: its id, sender name, portrait address, text and admin flag.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class Comment {

    /**
     * id= >评论id,
    "user_portrait": "http =>www.xxx.com/xxx.jgp",
    "content": "评论信息"
     */
    @SerializedName("id")
    var commentId: String? = null

    @SerializedName("user_name")
    var userName: String?=null
    @SerializedName("user_portrait")
    var userPortrait: String?=null
    @SerializedName("content")

    var content: String? = null

    /**
     * Defaults to 0, so a JSON object without is_admin leaves the value at 0.
     */
    @SerializedName("is_admin")
    var isAdmin: Int? = 0
}

/*
 * Gson model of a comment record as the server stores it, with tenant and live ids, status flags,
 * author details and the creation time.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class CommentRes {

    /**
     * id : 65
     * tenant_id : 63
     * live_id : 47
     * content : 你点成功了
     * is_admin : 1
     * is_top : 0
     * status : 1
     */

    @SerializedName("id")
    var id: Long? = null
    @SerializedName("tenant_id")
    var tenantId: Long? = null
    @SerializedName("live_id")
    var liveId: Long? = null
    @SerializedName("content")
    var content: String? = null
    /**
     * is_admin, is_top and status are integer flags, 1 or 0 in the sample. Each stays null when
     * its key is missing.
     */
    @SerializedName("is_admin")
    var isAdmin: Int? = null
    @SerializedName("is_top")
    var isTop: Int? = null
    @SerializedName("status")
    var status: Int? = null
    @SerializedName("user_name")
    var userName: String? = null
    @SerializedName("user_portrait")
    var userPortrait: String? = null
    /**
     * Kept as the raw string and not parsed into a date.
     */
    @SerializedName("create_time")
    var createTime: String? = null

}

/*
 * Gson model for a purchase reminder message. Because type and status are fixed vals, every
 * serialized instance carries "gobuy" and 2. Only the content and user fields vary.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class BuyPojo{

    /**
     * 1=>"下单适用与渠道了解客户需求并下单",
    2=>"购货适用于主持人或讲解员推荐商品时提醒观众购买",
    3=>"砍价适用于主持人或讲解员内部议价,直播间前端不展示",
    4=>"呼叫适用于当会员想要找主持人或讲解员",
    5=>特需
     */

    @SerializedName("type")
    val type = "gobuy"

    // 2 = 购货
    @SerializedName("status")
    val status = 2

    @SerializedName("content")
    var content:String? = null

    @SerializedName("user_id")
    var userId:Int? = null

    @SerializedName("user_name")
    var userName:String? = null

}

/*
 * Gson model for a message that pairs an action name with a list of goods entries.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class AddGoods {

    /**
     * action : set_goods_list
     * data : [{"display_order":5,"goods_name":"xxxx","goods_img":"xxxxx.jpg","goods_dec":"qweq1","price":"10.00","goods_external_url":"http://www.qq.com"},{"display_order":4,"goods_name":"xxxx","goods_img":"xxxxx.jpg","goods_dec":"qweq1","price":"10.00","goods_external_url":"http://www.qq.com"},{"display_order":3,"goods_name":"xxxx","goods_img":"xxxxx.jpg","goods_dec":"qweq1","price":"10.00","goods_external_url":"http://www.qq.com"},{"display_order":2,"goods_name":"xxxx","goods_img":"xxxxx.jpg","goods_dec":"qweq1","price":"10.00","goods_external_url":"http://www.qq.com"},{"display_order":1,"goods_name":"xxxx","goods_img":"xxxxx.jpg","goods_dec":"qweq1","price":"10.00","goods_external_url":"http://www.qq.com"}]
     */

    @SerializedName("action")
    var action: String? = null
    /**
     * The JSON array "data" maps to dataList, and each element becomes a LiveGoods. The list stays
     * null when the key is absent.
     */
    @SerializedName("data")
    var dataList: List<LiveGoods>? = null


}

/*
 * Gson model for one product shown in a live room, with prices kept as strings and integer flags
 * for hot and recommended order. num is marked transient, so Gson neither reads nor writes it.
 * cloneGoods copies every serialized field into a fresh instance, but not num.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

class LiveGoods {

    /**
     * id：商品ID，
    live_id： 直播间ID，
    goods_id:平台商品ID,
    goods_name：商品名(自定义)，
    goods_dec：介绍(自定义)，
    price：现价(自定义)，
    origin_price：原价(自定义)，
    goods_img：图片地址(自定义)，
    goods_external_url：url地址(自定义)
     */
    @SerializedName("id")
    var id: Long? = 0

    @SerializedName("live_id")
    var liveId: Long? = 0

    @SerializedName("goods_id")
    var goodsId: Long? = 0

    @SerializedName("goods_name")
    var goodsName: String? = null

    @SerializedName("goods_dec")
    var goodsDec: String? = null

    /**
     * Prices stay in text form, "10.00" in the sample, and no arithmetic is done on them here.
     */
    @SerializedName("price")
    var price: String? = null

    @SerializedName("origin_price")
    var originPrice: String? = null

    @SerializedName("goods_img")
    var goodsImg: String? = null

    @SerializedName("goods_external_url")
    var goodsExternalUrl: String? = null

    @SerializedName("interpret_status")
    var interpretStatus: Int? = null

    @SerializedName("interpret_url")
    var interpretUrl: String? = null

    /**
     * isHot and recommendSort start at 0 when their keys are absent.
     */
    @SerializedName("is_hot")
    var isHot: Int? = 0

    @SerializedName("recommend_sort")
    var recommendSort: Int? = 0

    @Transient
    var num = 0


    /**
     * Strings are immutable, so copying references makes an independent copy. The clone's num
     * stays at its default of 0.
     */
    fun cloneGoods(): LiveGoods {

        val goods = LiveGoods()
        goods.id = this.id
        goods.liveId = this.liveId
        goods.goodsId = this.goodsId
        goods.goodsName = this.goodsName
        goods.goodsDec = this.goodsDec
        goods.price = this.price
        goods.originPrice = this.originPrice
        goods.goodsImg = this.goodsImg
        goods.goodsExternalUrl = this.goodsExternalUrl
        goods.interpretStatus = this.interpretStatus
        goods.interpretUrl = this.interpretUrl
        goods.isHot = this.isHot
        goods.recommendSort = this.recommendSort
        return goods

    }
}

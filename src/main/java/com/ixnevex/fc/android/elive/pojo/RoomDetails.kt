/*
 * Gson-mapped details of one live room: its title, links, counts, host info, navigation columns
 * and stream entries, plus integer switches that decide whether the view count, online count,
 * goods and active sections are shown. Every field is a mutable property with an initial value, so
 * a key absent from the JSON leaves that value in place (null, 0 or an empty string). The nested
 * Nav class describes one navigation column.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 房间连接详情
 */

class RoomDetails{
    /**
     * 直播间标题
     */
    @SerializedName("name")
    var name: String? = null

    /**
     * 直播间副标题
     */
    @SerializedName("subtitle")
    var subtitle: String? = null

    /**
     * 直播间播放链接
     */
    @SerializedName("playback_url")
    var playbackUrl: String? = null

    /**
     * 直播间分享链接
     */
    @SerializedName("share_url")
    var shareUrl: String? = null

    /**
     * 直播间点赞数
     */
    @SerializedName("favour_count")
    var favourCount: Int = 0

    /**
     * 直播间浏览数
     */
    @SerializedName("view_count")
    var viewCount: Int = 0

    /**
     * 欢迎语
     */
    @SerializedName("welcome_intro")
    var welcomeIntro: String? = null

    /**
     * 直播间封面
     */
    @SerializedName("live_cover")
    var liveCover: String? = null

    //主播昵称
    @SerializedName("liver_name")
    var liverName: String? = ""

    //主播头像
    @SerializedName("liver_img")
    var liverImg: String? = ""

    /**
     * 预览直播流
     */
    @SerializedName("preview_url")
    var perviewUrl: String? = ""

    /**
     * The JSON key here is camelCase "liveNav", unlike the snake_case keys above, and it must
     * match the server exactly.
     */
    @SerializedName("liveNav")
    var navList: List<Nav>? = null

    /**
     * Each entry is parsed as LiveStream under the camelCase key "liveStream".
     */
    @SerializedName("liveStream")
    var liveStreamList: List<LiveStream>? = null

    /**
     * Nullable with an initial value of 0, so an explicit JSON null gives null rather than 0.
     */
    @SerializedName("status")
    var status: Int? = 0
    //是否展示观看人数
    @SerializedName("show_view")
    var isShowView: Int? = 0
    //是否展示在线人数
    @SerializedName("show_online")
    var isShowOnline: Int? = 0
    //是否展示商品列表
    @SerializedName("show_goods")
    var isShowGoods: Int?=0
    //是否展示指定的活动
    @SerializedName("show_active")
    var isShowActive: Int? = 0

    /**
     * 直播间栏目
     */
    class Nav {
        /**
         * 栏目类型
         */
        @SerializedName("nav_type")
        var navType: Int = 0
        /**
         * 描述
         */
        @SerializedName("nav_desc")
        var navDesc: String? = ""
        /**
         * 推荐文本
         */
        @SerializedName("nav_recomm")
        var navRecomm: String? = ""

        /**
         * This is the column's own status, separate from the room-level status field.
         */
        @SerializedName("status")
        var status: Int? = 0
    }
}

/*
 * Gson-mapped custom websocket message holding the sender's id, name and avatar, a target audience
 * id, the content, a type string and a status. type starts as TYPE_COME, so a message built
 * without setting it is a welcome. status is read-only, with an initial value of 1.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 自定义的执行和返回内容POJO类
 */

class WsCustomPojo {

    ////进入直播间
    //欢迎进入：type = “welcome"
    //退出直播间：type = “leave"
    //点赞：type = “like"
    //点击购买：type = “gobuy"

    @SerializedName("content")
    var content: String? = null

    /**
     * 用户id
     */
    @SerializedName("user_id")
    var userId: Long? = null

    /**
     * 用户名
     */
    @SerializedName("user_name")
    var userName: String? = null

    /**
     * 用户头像
     */
    @SerializedName("user_portrait")
    var userHead: String? = null
    /**
     * 指向用户
     */
    @SerializedName("audience_id")
    var toId: Long? = null
    /**
     * 状态
     */
    @SerializedName("status")
    val status: Int = 1

    /**
     * 消息类型
     */
    @SerializedName("type")
    var type: String = TYPE_COME

    /**
     * The known values for type: four room events, plus four voice chat signals for request,
     * accept, refuse and busy.
     */
    companion object {
        //点赞
        const val TYPE_LIKE = "like"
        //离开
        const val TYPE_LEAVE = "leave"
        //欢迎
        const val TYPE_COME = "welcome"
        //购买
        const val TYPE_GO_BUY = "gobuy"
        //请求语音聊天
        const val TYPE_CHAT_REQUEST = "startVoiceChat"
        //接受语音聊天
        const val TYPE_CHAT_ACCEPT = "acceptVoiceChat"
        //拒绝语音聊天
        const val TYPE_CHAT_REFUSE = "refuseVoiceChat"
        //对方以在通话中
        const val TYPE_CHAT_BUSY = "busyVoiceChat"
    }
}

package com.ixnevex.fc.android.elive.ws

import android.util.Base64
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.URLEncoder

/**
 * 直播间 WebSocket 客户端（okhttp）：服务端先发 {"type":"bind","client_id"}，客户端回绑定数据，
 * 服务端回 {"type":"bind_done"}；客户端发的消息经服务端以 {"type":"unit_broadcast","data"} 转发给房间。
 * 客户端发出的文本都是 JSON 的 Base64
 */
class WsClient {

    private val mGson = Gson()
    private var mWebSocket: WebSocket? = null
    private var mOnMessage: ((String) -> Unit)? = null
    private var mOnStatusChange: ((WsStatus) -> Unit)? = null

    fun connect(url: String) {
        mOnStatusChange?.invoke(WsStatus.CONNECTING)
        mWebSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                mOnStatusChange?.invoke(WsStatus.OPEN)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                mOnMessage?.invoke(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                mOnStatusChange?.invoke(WsStatus.CLOSED)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                mOnStatusChange?.invoke(WsStatus.FAILED)
            }
        })
    }

    fun setOnMessageListener(listener: (String) -> Unit) {
        mOnMessage = listener
    }

    fun setOnStatusChangeListener(listener: (WsStatus) -> Unit) {
        mOnStatusChange = listener
    }

    /**
     * 未连接时不发送；连接建立前发的消息由 okhttp 排队，连上后发出
     */
    fun sendByBase64(text: String) {
        mWebSocket?.send(Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
    }

    fun close() {
        mWebSocket?.close(1000, null)
        mWebSocket = null
    }

    /**
     * 发往房间的消息：data 为 URL 编码的 payload JSON，由服务端原样广播
     */
    fun createSendModel(payload: Any?, memberId: Int?, roomId: Long): String {
        val model = HashMap<String, Any?>()
        model["type"] = "send"
        model["uid"] = memberId ?: 0
        model["room_id"] = roomId
        model["data"] = URLEncoder.encode(mGson.toJson(payload), "UTF-8")
        return mGson.toJson(model)
    }

    /**
     * 聊天连接的绑定数据
     */
    fun createBindData(memberId: Int?, clientId: String?, roomId: Long): Any = bindData(memberId, clientId, roomId, "chat")

    /**
     * 图文/商品连接的绑定数据
     */
    fun createImgTxtBindData(memberId: Int?, clientId: String?, roomId: Long): Any = bindData(memberId, clientId, roomId, "img_txt")

    private fun bindData(memberId: Int?, clientId: String?, roomId: Long, group: String): Map<String, Any?> {
        val data = HashMap<String, Any?>()
        data["type"] = "bind"
        data["client_id"] = clientId
        data["uid"] = memberId ?: 0
        data["room_id"] = roomId
        data["group"] = group
        return data
    }

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}

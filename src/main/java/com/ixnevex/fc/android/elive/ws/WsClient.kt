/*
 * Wraps one okhttp WebSocket per instance. connect opens the socket and forwards each incoming
 * text frame and each state change to the single listeners set by the setters. sendByBase64 and
 * close act on the socket from the latest connect. The create methods only build a JSON string or
 * a map for the caller to send; they never touch the socket. All instances share one lazily built
 * OkHttpClient.
 */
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
 * The live room's WebSocket client (okhttp): the server first sends {"type":"bind","client_id"}, the client answers
 * with the bind data, the server answers {"type":"bind_done"}; the client's messages reach the room through the server
 * as {"type":"unit_broadcast","data"}. Every text the client sends is Base64 of JSON
 */
class WsClient {

    private val mGson = Gson()
    private var mWebSocket: WebSocket? = null
    private var mOnMessage: ((String) -> Unit)? = null
    private var mOnStatusChange: ((WsStatus) -> Unit)? = null

    fun connect(url: String) {
        // Listeners must be set before connect to see CONNECTING. The later states arrive from
        // okhttp's callback thread, not the main thread.
        mOnStatusChange?.invoke(WsStatus.CONNECTING)
        mWebSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                mOnStatusChange?.invoke(WsStatus.OPEN)
            }

            // The frame's text is passed to the listener exactly as received.
            override fun onMessage(webSocket: WebSocket, text: String) {
                mOnMessage?.invoke(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                mOnStatusChange?.invoke(WsStatus.CLOSED)
            }

            // okhttp ends a socket with either onClosed or onFailure, so each connect ends in
            // CLOSED or FAILED, not both.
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
     * Sends nothing when not connected; messages sent before the connection is up are queued by okhttp and sent once
     * connected
     */
    fun sendByBase64(text: String) {
        mWebSocket?.send(Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
    }

    fun close() {
        // 1000 is the WebSocket normal-closure code. Clearing the field afterwards turns later
        // sends into no-ops until the next connect.
        mWebSocket?.close(1000, null)
        mWebSocket = null
    }

    /**
     * A message to the room: data is the URL-encoded payload JSON, broadcast by the server as it is
     */
    fun createSendModel(payload: Any?, memberId: Int?, roomId: Long): String {
        val model = HashMap<String, Any?>()
        model["type"] = "send"
        // A missing member id is sent as 0.
        model["uid"] = memberId ?: 0
        model["room_id"] = roomId
        // The payload JSON is URL-encoded so it travels as a single string inside the outer JSON.
        // For example, {"a":1} becomes %7B%22a%22%3A1%7D, and a null payload becomes the text
        // null.
        model["data"] = URLEncoder.encode(mGson.toJson(payload), "UTF-8")
        return mGson.toJson(model)
    }

    /**
     * Bind data of the chat connection
     */
    fun createBindData(memberId: Int?, clientId: String?, roomId: Long): Any = bindData(memberId, clientId, roomId, "chat")

    /**
     * Bind data of the image-text/goods connection
     */
    fun createImgTxtBindData(memberId: Int?, clientId: String?, roomId: Long): Any = bindData(memberId, clientId, roomId, "img_txt")

    /**
     * The chat and image-text bind data differ only in group; client_id is copied from the caller
     * and may be null.
     */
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
        /**
         * Built on the first connect and shared by every instance, so all sockets use the same
         * okhttp connection pool and threads.
         */
        private val client by lazy { OkHttpClient() }
    }
}

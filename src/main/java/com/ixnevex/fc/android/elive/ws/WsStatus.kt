package com.ixnevex.fc.android.elive.ws

/**
 * WebSocket 连接状态
 */
enum class WsStatus {
    CONNECTING, OPEN, CLOSED, FAILED
}

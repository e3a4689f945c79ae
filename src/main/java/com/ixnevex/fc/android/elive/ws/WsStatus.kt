package com.ixnevex.fc.android.elive.ws

/**
 * WebSocket connection state
 */
enum class WsStatus {
    CONNECTING, OPEN, CLOSED, FAILED
}

/*
 * Callback set for a WebSocket channel: open, each text message, close with code and reason, and
 * errors as text.
 */
package com.qiniu.droid.rtc.room;

/**
 * WebSocketChannel's events, called back on its Handler thread
 */
public interface WebSocketListener {
    void onOpen();

    void onMessage(String message);

    void onClose(int code, String reason);

    void onError(String message);
}

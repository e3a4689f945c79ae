package com.qiniu.droid.rtc.room;

/**
 * WebSocketChannel 的事件，在其 Handler 线程上回调
 */
public interface WebSocketListener {
    void onOpen();

    void onMessage(String message);

    void onClose(int code, String reason);

    void onError(String message);
}

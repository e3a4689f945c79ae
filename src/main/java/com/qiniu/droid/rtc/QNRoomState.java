package com.qiniu.droid.rtc;

/**
 * 房间状态；序号会上报给 QoS，顺序不可更改
 */
public enum QNRoomState {
    IDLE, CONNECTING, CONNECTED, RECONNECTING, RECONNECTED
}

/*
 * Connection states of a room, passed to the state callbacks of both QNRTCEngineEventListener and
 * QNRoomEventListener.
 */
package com.qiniu.droid.rtc;

/**
 * Room state; the ordinal is reported to QoS, so the order must not change
 */
public enum QNRoomState {
    IDLE, CONNECTING, CONNECTED, RECONNECTING, RECONNECTED
}

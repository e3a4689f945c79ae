package com.ixnevex.fc.android.elive.rtc

/**
 * 连麦状态：空闲、等待主播接受、已接受（连麦中）
 */
enum class RTCRoomStatus {
    IDLE, WAIT_ACCEPT, ACCEPTED
}

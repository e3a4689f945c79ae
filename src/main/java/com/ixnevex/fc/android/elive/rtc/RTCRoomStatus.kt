/*
 * Three states only; moving between them is left to the callers.
 */
package com.ixnevex.fc.android.elive.rtc

/**
 * Co-host state: idle, waiting for the anchor to accept, accepted (co-hosting)
 */
enum class RTCRoomStatus {
    IDLE, WAIT_ACCEPT, ACCEPTED
}

/*
 * Two-value cause attached to a departure, letting handlers tell a local leave apart from a
 * server-side disconnect.
 */
package com.qiniu.droid.rtc.engine;

/**
 * Why the room was left: this side left, or the server disconnected it
 */
public enum LeaveReason {
    LOCAL, REMOTE
}

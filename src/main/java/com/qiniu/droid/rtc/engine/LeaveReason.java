package com.qiniu.droid.rtc.engine;

/**
 * 离开房间的原因：本端主动离开，或被服务端断开
 */
public enum LeaveReason {
    LOCAL, REMOTE
}

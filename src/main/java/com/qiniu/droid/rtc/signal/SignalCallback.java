/*
 * Reports the signalling client's connection lifecycle: connected, retrying after a drop, finally
 * closed, or an error.
 */
package com.qiniu.droid.rtc.signal;

import com.qiniu.droid.rtc.engine.RtcError;

/**
 * 信令客户端的状态回调
 */
public interface SignalCallback {

    void onConnected();

    void onReconnecting(int code, String err);

    void onClosed(int code, String msg);

    void onError(RtcError error);

}

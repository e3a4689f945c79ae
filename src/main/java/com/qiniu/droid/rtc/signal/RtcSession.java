/*
 * Contract of a signalling session: connect with an access token, send one-way notifies or
 * requests that wait for a reply, subscribe listeners to incoming message types, then disconnect
 * or destroy.
 */
package com.qiniu.droid.rtc.signal;

import java.util.Set;

import org.json.JSONObject;

public interface RtcSession {

    void connect(String accessToken); // 连接信令服务

    boolean isAuthorized();

    void disconnect();

    void disconnect(boolean notify);

    public void destroy(); // destroy完，不可再用

    void sendNotify(SignalType type, JSONObject message);

    void sendMessage(SignalType type, JSONObject message, ResponseListener callback);
    void sendMessageWithTimeout(SignalType type, JSONObject message, ResponseListener callback, long timeOut);

    void addListener(Set<SignalType> types, NotifyListener listener);

    void removeListener(NotifyListener listener);

    void setAutoReconnect(boolean enabled); // 关闭后连接意外断开不再重连

}

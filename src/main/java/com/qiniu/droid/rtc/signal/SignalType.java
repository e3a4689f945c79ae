/*
 * Lists the signalling message types, each tied to the exact text that appears before '=' in a
 * frame. fromValue maps received text back to its constant. Many client requests have a matching
 * "-res" reply type, and server pushes use an "on-" prefix.
 */
package com.qiniu.droid.rtc.signal;

import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

public enum SignalType {
    @VisibleForTesting TEST("client-mock-test"),

    /**
     * The client sends this on close with code 0. A received one with a nonzero code makes
     * SignalClient drop the connection.
     */
    DISCONNECT("disconnect"),
    /**
     * Server pings are answered with PONG and never reach listeners.
     */
    PING("ping"),
    PONG("pong"),
    //客户端认证到Room.
    AUTH("auth"),
    /**
     * An auth-res with code 0 marks the channel authorized before the message is dispatched.
     */
    AUTH_RES("auth-res"),
    ON_PLAYER_IN("on-player-in"),
    ON_PLAYER_OUT("on-player-out"),

    //发布PC
    PUB_PC("pubpc"),
    /**
     * Replies are matched by rpcid, so a ResponseListener receives the request type PUB_PC rather
     * than this one, and the same holds for every reply type.
     */
    PUB_PC_RES("pubpc-res"),
    PUB_PC_CLOSE("pubpc-close"),
    PUB_PC_CLOSE_RES("pubpc-close-res"),
    PUB_PC_RESTART("pubpc-restart"),
    PUB_PC_RESTART_RES("pubpc-restart-res"),
    //发布pc建立成功
    ON_PUB_PC_CONNECTED("on-pubpc-connected"),
    //发布pc断开
    ON_PUB_PC_DISCONNECTED("on-pubpc-disconnected"),
    //发布pc开始重连
    ON_PUB_PC_RESTART_NOTIFY("on-pubpc-restart-notify"),
    //发布音视频轨
    PUB_TRACKS("pub-tracks"),
    PUB_TRACKS_RES("pub-tracks-res"),
    UNPUB_TRACKS("unpub-tracks"),
    UNPUB_TRACKS_RES("unpub-tracks-res"),
    MUTE_TRACKS("mute-tracks"),
    MUTE_TRACKS_RES("mute-tracks-res"),
    //别人音视频加入
    ON_ADD_TRACKS("on-add-tracks"),
    ON_REMOVE_TRACKS("on-remove-tracks"),

    //客户端订阅PC
    SUB_PC("subpc"),
    SUB_PC_RES("subpc-res"),
    SUB_PC_CLOSE("subpc-close"),
    SUB_PC_CLOSE_RES("subpc-close-res"),
    SUB_PC_RESTART("subpc-restart"),
    SUB_PC_RESTART_RES("subpc-restart-res"),
    //订阅PC建立成功
    ON_SUB_PC_CONNECTED("on-subpc-connected"),
    //订阅pc断开
    ON_SUB_PC_DISCONNECTED("on-subpc-disconnected"),
    //订阅pc开始重连
    ON_SUB_PC_RESTART_NOTIFY("on-subpc-restart-notify"),

    //订阅音视频轨
    SUB_TRACKS("sub-tracks"),
    SUB_TRACKS_RES("sub-tracks-res"),
    //取消订阅音视频轨
    UNSUB_TRACKS("unsub-tracks"),
    UNSUB_TRACKS_RES("unsub-tracks-res"),
    //设置订阅流的profile
    SET_SUB_TRACK_PROFILE("set-sub-profile"),
    SET_SUB_TRACK_PROFILE_RES("set-sub-profile-res"),
    //订阅流profile变化通知
    ON_SUB_PROFILE_CHANGED("on-sub-profile-changed"),

    //混流
    CREATE_MERGE_JOB("create-merge-job"),
    CREATE_MERGE_JOB_RES("create-merge-job-res"),
    STOP_MERGE_STREAM("stop-merge"),
    //动态混流
    UPDATE_MERGE_TRACKS("update-merge-tracks"),
    UPDATE_MERGE_TRACKS_RES("update-merge-tracks-res"),

    //转推
    CREATE_FORWARD_JOB("create-forward-job"),
    CREATE_FORWARD_JOB_RES("create-forward-job-res"),
    STOP_FORWARD_JOB("stop-forward"),

    //客户端操作
    CONTROL("control"),
    CONTROL_RES("control-res"),
    //踢人
    CONTROL_KICK_OUT_USER("kickplayer"),

    //qos
    SEND_QOS_MESSAGE("send-qos-message"),
    //客户端收qos
    ON_QOS_MESSAGE("on-qos-messages"),

    GET_TRACK_PUB_STAT("get-track-pub-stat"),
    GET_TRACK_PUB_STAT_RES("get-track-pub-stat-res"),

    //房间消息
    SEND_MESSAGE("send-message"),
    ON_MESSAGE("on-messages"),

    //其他用户断网重连通知，或重连进房通知
    ON_PLAYER_RECONNECT_NOTIFY("on-player-reconnect"),
    ON_PLAYER_RECONNECT_IN_NOTIFY("on-player-reconnect-in");

    /**
     * Filled once in the static block, after every constant exists, and keyed by the wire strings.
     */
    private static final Map<String, SignalType> valueToType = new HashMap<>();

    static {
        for (SignalType type : values()) {
            valueToType.put(type.getValue(), type);
        }
    }

    private final String value;

    SignalType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. Any other string, such as "PING", returns null, and
     * SignalClient then drops the message.
     */
    public static SignalType fromValue(String value) {
        return valueToType.get(value);
    }


}

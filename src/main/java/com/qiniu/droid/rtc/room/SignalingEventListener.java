/*
 * Event contract of the older signalling path: room join and leave, users joining, leaving or
 * kicked out, and remote streams added, removed or muted. It also carries publish and subscribe
 * results, remote SDP answers and ICE candidates keyed by stream and connection id, ICE connection
 * state, merge-job creation, reconnection, and errors as a code and message.
 */
package com.qiniu.droid.rtc.room;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Events of the old signalling (RoomManager)
 */
public interface SignalingEventListener {
    void onRoomJoined();

    void onRoomLeft();

    void onUserJoined(String userId);

    void onUserLeft(String userId);

    void onUserKickedOut(String userId);

    void onStreamAdded(String userId, String streamId, boolean hasAudio, boolean hasVideo);

    void onStreamRemoved(String userId);

    void onStreamMuted(String userId, boolean muteAudio, boolean muteVideo);

    void onPublished(String streamId);

    void onSubscribed(String streamId, String connId);

    void onRemoteAnswer(String streamId, String connId, SessionDescription sdp);

    void onRemoteCandidate(String streamId, String connId, IceCandidate candidate);

    void onIceConnectionChanged(String userId, String streamId, String connId, boolean connected);

    void onMergeJobCreated(String mergeJobId);

    void onReconnecting();

    void onError(int code, String message);
}

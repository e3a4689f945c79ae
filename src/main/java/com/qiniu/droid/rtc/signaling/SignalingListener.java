/*
 * Lets an implementation written against the older event names receive SignalingEventListener
 * events. Default methods forward each generic event to its differently named counterpart, passing
 * the arguments positionally in the same order. onRoomJoined, onRemoteAnswer, onRemoteCandidate,
 * onMergeJobCreated, onReconnecting and onError get no default here. Implementers must still write
 * those along with the abstract methods declared below.
 */
package com.qiniu.droid.rtc.signaling;

import com.qiniu.droid.rtc.room.SignalingEventListener;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The old signalling events under their names on the RTCManagerCore side, the same events as SignalingEventListener
 */
public interface SignalingListener extends SignalingEventListener {
    void onReadyToPublish(String userId);

    void onReadyToSubscribe(String userId, String streamId);

    void onRemotePublished(String userId, String streamInfo, boolean isRemoteAudioMuted, boolean isRemoteVideoMuted);

    void onRemoteIceState(String userId, String streamId, String pcId, boolean isConnected);

    void onRemoteUserJoined(String userId);

    void onRemoteUserLeft(String userId);

    void onRemoteUnpublished(String userId);

    void onRemoteMute(String userId, boolean muteAudio, boolean muteVideo);

    void onKickedOut(String userId);

    void onPublishStopped();

    void onSubscribeStopped();

    @Override
    default void onRoomLeft() {
        // Leaving the room is reported as both sides stopping, publish first, then subscribe.
        onPublishStopped();
        onSubscribeStopped();
    }

    @Override
    default void onUserJoined(String userId) {
        // Each one-line default here only renames. Overriding it bypasses the forwarding, so the
        // matching old-name method is then not called.
        onRemoteUserJoined(userId);
    }

    @Override
    default void onUserLeft(String userId) {
        onRemoteUserLeft(userId);
    }

    @Override
    default void onUserKickedOut(String userId) {
        onKickedOut(userId);
    }

    @Override
    default void onStreamAdded(String userId, String streamId, boolean hasAudio, boolean hasVideo) {
        onRemotePublished(userId, streamId, hasAudio, hasVideo);
    }

    @Override
    default void onStreamRemoved(String userId) {
        onRemoteUnpublished(userId);
    }

    @Override
    default void onStreamMuted(String userId, boolean muteAudio, boolean muteVideo) {
        onRemoteMute(userId, muteAudio, muteVideo);
    }

    @Override
    default void onPublished(String streamId) {
        onReadyToPublish(streamId);
    }

    @Override
    default void onSubscribed(String streamId, String connId) {
        onReadyToSubscribe(streamId, connId);
    }

    @Override
    default void onIceConnectionChanged(String userId, String streamId, String connId, boolean connected) {
        onRemoteIceState(userId, streamId, connId, connected);
    }
}

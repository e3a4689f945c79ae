/*
 * Contract for the old per-stream room signalling. It covers joining and leaving, querying users
 * and streams, publishing and subscribing per user, sending SDP offers and ICE candidates, muting,
 * kicking users and controlling merge jobs. User ids are the key for subscribe, offers, candidates
 * and mute. Streams come back as RTCStreamInfo, and merge settings go in as QNMergeJob and
 * QNMergeOption.
 */
package com.qiniu.droid.rtc.internal.core;

import com.qiniu.droid.rtc.engine.core.RTCStreamInfo;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeOption;

import java.util.ArrayList;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signalling of the old (per-stream) room
 */
public interface RTCSignaling {
    void joinRoom(String roomToken);

    String getUserId();

    ArrayList<String> getUserIds();

    ArrayList<RTCStreamInfo> getStreams();

    RTCStreamInfo getStream(String streamId);

    boolean isSoloInRoom();

    void publish(boolean enableAudio, boolean enableVideo);

    void unpublish();

    void subscribe(String userId);

    void unsubscribe(String userId);

    void sendOffer(String userId, SessionDescription offer);

    void sendCandidate(String userId, IceCandidate candidate);

    void muteStream(String userId, boolean muteAudio, boolean muteVideo);

    void leaveRoom();

    void leave(boolean quit);

    void kickOutUser(String userId);

    void setSubscribed(String userId, boolean subscribed);

    void createMergeJob(QNMergeJob mergeJob);

    void setMergeOption(QNMergeOption mergeOption);

    void stopMerge(String mergeJobId);
}

/*
 * Callback contract through which room code reports upward: join progress and leave reason, remote
 * users joining, leaving and reconnecting, remote and local track changes, custom messages,
 * statistics, raw media tracks and kick-outs, plus errors inherited from ErrorCallback. Track
 * events carry QNTrackInfo lists, and remote ones are grouped under the userId they belong to.
 */
package com.qiniu.droid.rtc.room;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.engine.ErrorCallback;
import com.qiniu.droid.rtc.engine.LeaveReason;

import java.util.List;

import org.webrtc.MediaStreamTrack;

/**
 * Room events, called back on the room thread or a connection thread
 */
public interface RoomListener extends ErrorCallback {
    void onJoining();

    void onJoined();

    void onLeft(LeaveReason reason);

    void onUserJoined(RemotePeer player);

    void onUserLeft(RemotePeer player);

    void onUserReconnecting(RemotePeer player);

    void onUserReconnected(RemotePeer player);

    void onRemoteTracksAdded(String userId, List<QNTrackInfo> tracks);

    void onRemoteTracksRemoved(String userId, List<QNTrackInfo> tracks);

    void onRemoteTracksMuted(String userId, List<QNTrackInfo> tracks);

    void onRemoteTracksSubscribed(String userId, List<QNTrackInfo> tracks);

    void onRemoteProfileChanged(String userId, List<QNTrackInfo> tracks);

    void onMessagesReceived(List<QNCustomMessage> messages);

    void onRemoteStatistics(List<QNStatisticsReport> reports);

    void onStatistics(QNStatisticsReport report);

    /**
     * Delivers a WebRTC MediaStreamTrack tied to userId, separate from the QNTrackInfo-level track
     * events.
     */
    void onMediaTrack(String userId, MediaStreamTrack track);

    void onLocalTracksPublished(List<QNTrackInfo> tracks);

    void onLocalTracksUnpublished(List<QNTrackInfo> tracks);

    void onLocalTracksMuted(List<QNTrackInfo> tracks);

    void onLocalTracksPublishFailed(List<QNTrackInfo> tracks);

    void onTransportReady(String localId);

    void onKickedOut(String userId);
}

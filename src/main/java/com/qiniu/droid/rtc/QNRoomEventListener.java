/*
 * Listener contract for the older per-user room, where events carry a user id and audio/video
 * flags instead of track lists. onRemoteStreamAdded is the only callback that returns a value: the
 * QNRemoteSurfaceView to draw that stream into.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * Event callbacks of the old (per-stream) room
 */
public interface QNRoomEventListener {
    void onJoinedRoom();

    void onStateChanged(QNRoomState state);

    void onLocalPublished();

    void onRemotePublished(String userId, boolean hasAudio, boolean hasVideo);

    void onRemoteUnpublished(String userId);

    void onRemoteUserJoined(String userId);

    void onRemoteUserLeaved(String userId);

    void onSubscribed(String userId);

    /**
     * Audio and video mute states are reported as two separate flags for the same user.
     */
    void onRemoteMute(String userId, boolean isAudioMuted, boolean isVideoMuted);

    /**
     * Returns the window that renders this remote stream; null means not rendered
     */
    QNRemoteSurfaceView onRemoteStreamAdded(String userId, boolean hasAudio, boolean hasVideo, boolean isAudioMuted, boolean isVideoMuted);

    void onRemoteStreamRemoved(String userId);

    void onUserKickedOut(String userId);

    void onStatisticsUpdated(QNStatisticsReport report);

    void onAudioRouteChanged(QNAudioDevice routing);

    void onCreateMergeJobSuccess(String mergeJobId);

    void onCameraCaptureReady();

    void onError(int errorCode, String description);
}

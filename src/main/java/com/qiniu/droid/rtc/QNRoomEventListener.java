package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

/**
 * 旧版（按流）房间的事件回调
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

    void onRemoteMute(String userId, boolean isAudioMuted, boolean isVideoMuted);

    /**
     * 返回用于渲染该远端流的窗口，返回 null 时不渲染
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

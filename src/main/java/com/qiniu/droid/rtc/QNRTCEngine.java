/*
 * Abstract public entry point of the track-based engine; both static factories return a
 * QNRTCEngineImpl, and callers drive everything else through the abstract methods. Track-level
 * calls take QNTrackInfo objects made through createTrackInfoBuilder, and render windows and audio
 * callbacks are attached per track. Publishing, muting and subscribing act on lists of tracks.
 * Merge and forward jobs are addressed by a job id string. Results and errors arrive through the
 * QNRTCEngineEventListener given at creation or through setEventListener.
 */
package com.qiniu.droid.rtc;

import android.content.Context;

import com.qiniu.droid.rtc.engine.QNRTCEngineImpl;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;

import java.util.List;

/**
 * The co-host engine: joins a room, publishes local tracks, subscribes to remote tracks
 */
public abstract class QNRTCEngine {

    /**
     * Uses a freshly constructed QNRTCSetting, so the field defaults apply: 640x480 at 20 fps for
     * preview and encode, front camera, FORCE_UDP transport and TCC bandwidth estimation.
     */
    public static QNRTCEngine createEngine(Context context, QNRTCEngineEventListener listener) {
        return createEngine(context, new QNRTCSetting(), listener);
    }

    /**
     * Every call constructs a new QNRTCEngineImpl, so two calls give two separate engine objects.
     */
    public static QNRTCEngine createEngine(Context context, QNRTCSetting setting, QNRTCEngineEventListener listener) {
        return new QNRTCEngineImpl(context, setting, listener);
    }

    /**
     * Joins the room with the room token, without userData
     */
    public void joinRoom(String roomToken) {
        // Delegates to the two-argument joinRoom with null userData; that overload is the one
        // subclasses implement.
        joinRoom(roomToken, null);
    }

    public abstract QNTrackInfoBuilder createTrackInfoBuilder();

    public abstract void destroyTrack(QNTrackInfo trackInfo);

    public abstract void setAutoSubscribe(boolean config);

    public abstract void startCapture();

    public abstract void setCapturePreviewWindow(QNSurfaceView view);

    public abstract void setCaptureVideoCallBack(QNCaptureVideoCallback captureVideoCallBack);

    public abstract void stopCapture();

    public abstract void setRenderWindow(QNTrackInfo track, QNSurfaceView view);

    public abstract void setRenderTextureWindow(QNTrackInfo track, QNTextureView view);

    public abstract void setLocalAudioPacketCallback(QNTrackInfo trackInfo, QNLocalAudioPacketCallback callback);

    public abstract void setRemoteAudioPacketCallback(QNTrackInfo trackInfo, QNRemoteAudioPacketCallback callback);

    public abstract void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback callback);

    /**
     * Volume callbacks are registered per track, like the audio packet and remote audio callbacks
     * above.
     */
    public abstract void setAudioVolumeCallback(QNTrackInfo track, QNAudioVolumeCallback audioVolumeCallback);

    public abstract void setEventListener(QNRTCEngineEventListener config);

    public abstract QNRoomState getRoomState();

    public abstract void joinRoom(String roomToken, String userData);

    public abstract void publish();

    public abstract void unPublish();

    public abstract void publishAudio();

    public abstract void muteLocalAudio(boolean muted);

    public abstract void unPublishAudio();

    public abstract void publishVideo();

    public abstract void muteLocalVideo(boolean muted);

    public abstract void unPublishVideo();

    /**
     * The list-based calls act on the given QNTrackInfo objects, while publish, publishAudio and
     * publishVideo take no track argument.
     */
    public abstract void publishTracks(List<QNTrackInfo> tracks);

    public abstract void unPublishTracks(List<QNTrackInfo> tracks);

    public abstract void muteTracks(List<QNTrackInfo> tracks);

    public abstract void subscribeTracks(List<QNTrackInfo> tracks);

    public abstract void updateSubscribeTracks(List<QNTrackInfo> tracks);

    public abstract void unSubscribeTracks(List<QNTrackInfo> tracks);

    public abstract void leaveRoom();

    public abstract List<QNRTCUser> getUserList();

    public abstract boolean isFirstUser();

    public abstract void switchCamera(QNCameraSwitchResultCallback callback);

    public abstract boolean turnLightOn();

    public abstract boolean turnLightOff();

    /**
     * Takes the tap position in screen coordinates together with the width and height of the view
     * it was measured in.
     */
    public abstract void manualFocus(float screenX, float screenY, int width, int height);

    public abstract void setExposureCompensation(int index);

    public abstract int getMaxExposureCompensation();

    public abstract int getMinExposureCompensation();

    public abstract void setZoom(float zoomRatio);

    public abstract List<Float> getZooms();

    public abstract void setMirror(boolean isMirror);

    public abstract void setPreviewMirror(boolean isMirror);

    public abstract void muteRemoteAudio(boolean muted);

    /**
     * Addressed by track id string, unlike setRemoteAudioCallback, which takes a QNTrackInfo.
     */
    public abstract void setRemoteAudioVolume(String trackId, double volume);

    public abstract void setPreviewEnabled(boolean enabled);

    public abstract void setBeauty(QNBeautySetting setting);

    public abstract void setDefaultAudioRouteToSpeakerphone(boolean enabled);

    public abstract void setSpeakerphoneOn(boolean enabled);

    public abstract void setAudioSourceCallback(QNAudioSourceCallback callback);

    public abstract void enableStatistics();

    /**
     * Overload of enableStatistics that takes an interval argument.
     */
    public abstract void enableStatistics(int interval);

    public abstract void disableStatistics();

    public abstract void pushVideoBuffer(String id, QNVideoFrame videoFrame);

    public abstract void pushAudioBuffer(byte[] audioBuffer, QNAudioFormat audioFormat);

    public abstract void createMergeJob(QNMergeJob mergeJob);

    /**
     * Layouts are tied to a merge job by jobId; the listener's onCreateMergeJobSuccess delivers a
     * mergeJobId string.
     */
    public abstract void setMergeStreamLayouts(List<QNMergeTrackOption> options, String jobId);

    public abstract void removeMergeStreamLayouts(List<QNMergeTrackOption> options, String jobId);

    public abstract void stopMergeStream(String jobId);

    public abstract void createForwardJob(QNForwardJob job);

    public abstract void stopForwardJob(String jobId);

    public abstract void kickOutUser(String userId);

    public abstract void destroy();

    public abstract QNAudioMixingManager getAudioMusicMixingManager();

    public abstract void startAudioProcessingDump(String path);

    public abstract void stopAudioProcessingDump();

    /**
     * Sends content tagged with messageId to the users whose ids are listed in userList.
     */
    public abstract void sendMessage(List<String> userList, String messageId, String content);

    /**
     * Deprecated overload with no QNAudioFormat; the two-argument pushAudioBuffer passes the
     * format along with the bytes.
     */
    @Deprecated
    public abstract void pushAudioBuffer(byte[] audioBuffer);
}

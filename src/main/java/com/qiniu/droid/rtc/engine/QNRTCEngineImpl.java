/*
 * Runs the engine behind the public RTC interface by wiring and driving the media, room,
 * signalling and audio parts. The constructor builds them in dependency order: EGL context, audio
 * device manager, peer connection factory, signal client, RtcRoom and the media source manager.
 * Public calls check `roomState` and then delegate to the room, to the publish and subscribe
 * transports (created lazily), to the camera capturer or to signal messages. Events from the
 * signal client and the room come back through inner listener classes, which update `roomState`,
 * maintain `masterTracks`, and post each listener call to the main thread through `mainHandler`.
 * Callers must join a room before publishing or subscribing; `destroy()` tears everything down.
 */
package com.qiniu.droid.rtc.engine;

import static com.qiniu.droid.rtc.util.JsonUtils2.safePut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;
import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRemoteAudioPacketCallback;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFrame;
import com.qiniu.droid.rtc.capture.CameraCapturer;
import com.qiniu.droid.rtc.capture.ExternalSource;
import com.qiniu.droid.rtc.capture.TrackSource;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioFormatConverter;
import com.qiniu.droid.rtc.renderer.audio.AudioMixingManagerImpl;
import com.qiniu.droid.rtc.renderer.audio.AudioRendererListener;
import com.qiniu.droid.rtc.room.LocalTrackInfo;
import com.qiniu.droid.rtc.room.LocalTrackInfoBuilder;
import com.qiniu.droid.rtc.room.RemotePeer;
import com.qiniu.droid.rtc.room.RenderableTrackInfo;
import com.qiniu.droid.rtc.room.RoomListener;
import com.qiniu.droid.rtc.room.RtcRoom;
import com.qiniu.droid.rtc.room.TrackConsumer;
import com.qiniu.droid.rtc.signal.ResponseListener;
import com.qiniu.droid.rtc.signal.SignalCallback;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.transport.PubTransport;
import com.qiniu.droid.rtc.transport.SubTransport;
import com.qiniu.droid.rtc.util.PeerConnectionFactoryUtils;
import com.qiniu.droid.rtc.util.RtcConfigHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;

public class QNRTCEngineImpl extends QNRTCEngine {

    /**
     * Log tag used by every `Logging` call in this class, including the inner listener and
     * callback classes.
     */
    private static final String TAG = "QNRTCEngine";

    /* 当前 Room 状态 */
    private QNRoomState roomState = QNRoomState.IDLE;
    /* 加入房间所需的 room，token */
    private String roomId;
    /**
     * Stored by `joinRoom` and passed on to `RtcRoom.joinRoom2`; nothing else in this class reads
     * them.
     */
    private String token;
    /* EGL 上下文 */
    private final EglBase eglBase;
    /* 媒体源管理类 */
    private MediaSourceManager trackFactory;
    /* WebRtc Android SDK 核心管理类 */
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Only the application context is kept, so the engine does not hold on to whatever context the
     * caller passed in.
     */
    private Context appContext;
    /* 信令发送类 */
    private SignalClient signalClient;
    /* 房间及轨道的核心管理类 */
    private RtcRoom trackManager;
    /* 发布连接 */
    private PubTransport publishConnection;
    /* 订阅连接 */
    private SubTransport subscribeConnection;
    /* RTC 设置 */
    private QNRTCSetting rtcSetting;
    /* 相机管理类，可以切换前后摄，曝光补偿 */
    private CameraCapturer cameraCapturer;
    /* 本端视图 */
    private QNSurfaceView previewSurface;
    /**
     * Every surface view set up in `setRenderWindow` is kept here so that `destroy()` can release
     * it. Because this is a set, adding the same view twice stores it once, though `init` still
     * runs again on each call.
     */
    private Set<QNSurfaceView> renderSurfaces = new HashSet<>();
    /**
     * Texture views set up in `setRenderTextureWindow`. They are kept here for the same reason as
     * `renderSurfaces`: `destroy()` releases each one and then clears the set.
     */
    private Set<QNTextureView> renderTextures = new HashSet<>();
    /* 可自动订阅 */
    private volatile boolean autoSubscribe;
    /* Rtc 回调的统一入口 */
    private QNRTCEngineEventListener eventListener;
    /* 音频管理类，如音频路由设备的管理 */
    private AudioDeviceManager audioManager;
    /* 混音管理类 */
    private QNAudioMixingManager audioMixingManager;
    /* 美颜及采集回调管理类 */
    private final VideoProcessor beautyManager;
    /* 音频格式转换 */
    private AudioFormatConverter audioConverter;
    /* 是否离开房间 */
    private boolean leaving;
    /* 本地创建的主音视频 track */
    private Map<String, LocalTrackInfo> masterTracks = new HashMap<>();
    /* 主线程 Handler */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The order of construction matters. AEC3 is switched on in `rtcSetting` before the peer
     * connection factory reads that setting. The audio manager is created before the factory,
     * because the factory takes its audio device module. `signalClient` and the factory exist
     * before `RtcRoom`, which shares both. `trackFactory` must exist before the camera source is
     * looked up. Auto subscribe starts as true.
     */
    public QNRTCEngineImpl(Context context, QNRTCSetting setting, QNRTCEngineEventListener eventListener) {
        this.appContext = context.getApplicationContext();
        this.eglBase = EglBase.create();
        this.beautyManager = new VideoProcessor(appContext);
        this.beautyManager.setBeautySetting(null);
        // A null setting is replaced by a default `QNRTCSetting`, so every later use of
        // `rtcSetting` in this class works on a non-null object.
        this.rtcSetting = setting == null ? new QNRTCSetting() : setting;
        setEventListener(eventListener);
        autoSubscribe = true;
        // 初始化 RtcConfig
        RtcConfigHelper.getInstance().init2(appContext);
        // 根据配置使能 AEC3
        if (RtcConfigHelper.getInstance().isSoftAecEnabled()) {
            // Only sets the flag on `rtcSetting`. It takes effect because the peer connection
            // factory is created further down with this same setting object.
            rtcSetting.setAEC3Enabled(true);
        }
        // 初始化 Qos 日志服务的基本信息
        QosManager2.getInstance().init(appContext);
        // 上传默认参数设置
        QosManager2.getInstance().reportDefaultSetting(rtcSetting.toJsonObjectForSetting());
        // 拉取 RtcConfig 配置
        RtcConfigHelper.getInstance().fetchRtcConfigIfNeeded();
        // 初始化音频管理类
        initAudioManager(appContext);
        // 创建 peerConnectionFactory, 参数中包含了此 Engine 的 3A 处理方法 audioDeviceModule
        peerConnectionFactory = PeerConnectionFactoryUtils.createPeerConnectionFactory(
                appContext, audioManager.getAudioDeviceModule(), getEglContext(), rtcSetting);
        // 创建信令及房间管理类
        SignalEventHandler signalEventHandler = new SignalEventHandler();
        // Connection-level events (connected, reconnecting, closed, errors) arrive through
        // `SignalEventHandler`. On connect, it asks `trackManager` to authenticate.
        signalClient = new SignalClient(signalEventHandler);
        TrackEventListener trackEventListener = new TrackEventListener();
        // The room manager shares the factory and the signal client with this engine. Its track
        // and user events come back through `TrackEventListener`.
        trackManager = new RtcRoom(appContext, rtcSetting, trackEventListener, peerConnectionFactory, signalClient);
        // 负责各类型的媒体源创建
        ErrorListener2 errorListener = new ErrorListener2();
        // Errors raised by media sources go to `ErrorListener2`, which forwards them to
        // `notifyError2`. There they are reported to Qos and posted to the app listener.
        trackFactory = new MediaSourceManager(appContext, getEglContext(), peerConnectionFactory, rtcSetting, errorListener);
        // 获取 QNSourceType.VIDEO_CAMERA 的媒体源对象
        cameraCapturer = (CameraCapturer) trackFactory.getSource(QNSourceType.VIDEO_CAMERA);
        // 将美颜管理类设置给相机采集
        cameraCapturer.setCaptureListener(beautyManager);
        // Used only by the `pushAudioBuffer` overload that takes a format. `destroy()` releases it
        // and sets it to null, and that overload checks for null.
        audioConverter = new AudioFormatConverter();
    }

    /**
     * A single EGL context is shared by the factory, the source manager, the preview surface and
     * every render view set up here.
     */
    private EglBase.Context getEglContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * The publish transport is created on first use by `publishTracks`. `onLeft` resets it to
     * null, so the first publish after a rejoin builds a new one. `unPublishTracks` and
     * `muteTracks` read the field directly and never create it.
     */
    private PubTransport getPublishConnection() {
        if (publishConnection == null) {
            publishConnection = trackManager.createPubTransport();
        }
        return publishConnection;
    }

    /**
     * The subscribe transport is created on first use by `subscribeTracks`, which includes auto
     * subscribe. `updateSubscribeTracks` and `unSubscribeTracks` use the field directly and do
     * nothing when it is still null.
     */
    private SubTransport getSubscribeConnection() {
        if (subscribeConnection == null) {
            subscribeConnection = trackManager.createSubTransport();
        }
        return subscribeConnection;
    }

    @Override
    public QNTrackInfoBuilder createTrackInfoBuilder() {
        // Returns a new builder on each call. It is bound to this engine, the shared setting, the
        // source manager and the room, so tracks it creates are known to `trackManager`.
        return new LocalTrackInfoBuilder(this, rtcSetting, trackFactory, trackManager);
    }

    @Override
    public void destroyTrack(QNTrackInfo trackInfo) {
        // Only tracks created by this engine's builder are removed from the room. Remote track
        // infos and other types are logged and ignored.
        if (trackInfo instanceof LocalTrackInfo) {
            trackManager.removeTrack((LocalTrackInfo) trackInfo);
        } else {
            Logging.w(TAG, "destroyTrack(), dummy param");
        }
    }

    /**
     * Builds a master track for the given source. A `LocalTrackInfo` result is recorded in
     * `masterTracks` under its mid, so that `onLeft` and `notifyLocalTracksRemoved` can later
     * remove it from the room.
     */
    private QNTrackInfo createMasterTrack(QNSourceType sourceType) {
        QNTrackInfo trackInfo = createTrackInfoBuilder()
                .setSourceType(sourceType)
                .setMaster(true)
                .create();
        if (trackInfo instanceof LocalTrackInfo) {
            LocalTrackInfo track = (LocalTrackInfo) trackInfo;
            masterTracks.put(track.getMid(), track);
        }
        return trackInfo;
    }

    @Override
    public void setAutoSubscribe(boolean config) {
        // This flag is read on the main thread in `notifyRemotePublished`; the field is volatile
        // so a write from another thread is seen there.
        this.autoSubscribe = config;
    }

    @Override
    public void startCapture() {
        Logging.d(TAG, "startCapture()");
        if (cameraCapturer != null) {
            // Starts camera capture in the preview format taken from `rtcSetting`. The null check
            // covers a capturer cast from the source manager's lookup.
            cameraCapturer.startCapture2(rtcSetting.getVideoPreviewFormat());
        }
    }

    @Override
    public void setCapturePreviewWindow(QNSurfaceView view) {
        // A null view, or the view that is already the preview, leaves the current preview
        // untouched. Any other view replaces it.
        if (view == null) {
            Logging.w(TAG, "skip setLocalWindow, dummy param");
            return;
        }
        if (view == previewSurface) {
            Logging.w(TAG, "skip setLocalWindow, duplicated");
            return;
        }
        if (previewSurface != null) {
            // The old preview is released before the new one is set up, so only one surface is
            // initialised as the preview at a time.
            previewSurface.release();
        }
        previewSurface = view;
        // Set up with the shared EGL context and aspect-fill scaling before it is handed to the
        // capturer for rendering.
        previewSurface.init(getEglContext(), null);
        previewSurface.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        cameraCapturer.addRenderView(previewSurface);
    }

    @Override
    public void setCaptureVideoCallBack(QNCaptureVideoCallback captureVideoCallBack) {
        beautyManager.setCaptureCallback(captureVideoCallBack);
    }

    @Override
    public void stopCapture() {
        Logging.d(TAG, "stopCapture()");
        cameraCapturer.stopCapture2();
    }

    @Override
    public void setRenderWindow(QNTrackInfo track, QNSurfaceView view) {
        Logging.d(TAG, "setRenderWindow()");
        if (track == null) {
            Logging.w(TAG, "skip setRenderWindow, dummy param");
            return;
        }
        if (!QNTrackKind.VIDEO.equals(track.getTrackKind())) {
            Logging.w(TAG, "skip setRenderWindow for audio track");
            return;
        }
        if (track instanceof RenderableTrackInfo) {
            if (view != null) {
                view.init(getEglContext(), null);
                view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                renderSurfaces.add(view);
            }
            ((RenderableTrackInfo) track).setRenderWindow(view);
        } else {
            Logging.w(TAG, "skip setRenderWindow, invalidate trackInfo, it seems impossible, just add log in case.");
        }
    }
    @Override
    public void setRenderTextureWindow(QNTrackInfo track, QNTextureView view) {
        Logging.d(TAG, "setRenderTextureWindow()");
        if (track == null) {
            Logging.w(TAG, "skip setRenderWindow, dummy param");
            return;
        }
        if (!QNTrackKind.VIDEO.equals(track.getTrackKind())) {
            Logging.w(TAG, "skip setRenderWindow for audio track");
            return;
        }
        if (track instanceof RenderableTrackInfo) {
            if (view != null) {
                view.init(getEglContext(), null);
                view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                renderTextures.add(view);
            }
            ((RenderableTrackInfo) track).setRenderWindow(view);
        } else {
            Logging.w(TAG, "skip setRenderWindow, invalidate trackInfo, it seems impossible, just add log in case.");
        }
    }

    @Override
    public void setLocalAudioPacketCallback(QNTrackInfo trackInfo, QNLocalAudioPacketCallback callback) {
        // Non-audio and null tracks are rejected with an error log. For a local track, the room's
        // own instance is looked up by mid and receives the callback.
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e(TAG, "trackInfo null or is not audio track when invoke setLocalAudioPacketCallback");
            return;
        }
        if (trackInfo instanceof LocalTrackInfo) {
            String mid = ((LocalTrackInfo) trackInfo).getMid();
            trackManager.getTrackByMid(mid).setLocalAudioPacketCallback(callback);
        }
    }

    @Override
    public void setRemoteAudioPacketCallback(QNTrackInfo trackInfo, QNRemoteAudioPacketCallback callback) {
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e(TAG, "trackInfo null or is not audio track when invoke QNRemoteAudioPacketCallback");
            return;
        }
        // The callback is attached to the consumer held by the room for this track id, not to the
        // object passed in. An unknown id does nothing.
        if (trackInfo instanceof TrackConsumer) {
            String trackId = ((TrackConsumer) trackInfo).getTrackId();
            TrackConsumer track = trackManager.getRemoteTrack(trackId);
            if (track != null) {
                track.setAudioPacketCallback(callback);
            }
        }
    }

    @Override
    public void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback callback) {
        // Requires a non-empty track id and a non-null callback. The room's consumer must exist
        // and be of audio kind, otherwise the call returns silently.
        if (trackInfo == null || TextUtils.isEmpty(trackInfo.getTrackId()) || callback == null) {
            return;
        }
        String trackId = trackInfo.getTrackId();
        TrackConsumer trackConsumer = trackManager.getRemoteTrack(trackId);
        if (trackConsumer == null || !QNTrackKind.AUDIO.equals(trackConsumer.getTrackKind())) {
            return;
        }
        trackConsumer.setRemoteAudioCallback(callback);
    }

    @Override
    public void setAudioVolumeCallback(QNTrackInfo track, QNAudioVolumeCallback audioVolumeCallback) {
        if (track == null || !track.isAudio()) {
            Logging.e(TAG, "trackInfo null or is not audio track when invoke setAudioVolumeCallback");
            return;
        }
        if (track instanceof LocalTrackInfo) {
            String mid = ((LocalTrackInfo) track).getMid();
            LocalTrackInfo localTrack = trackManager.getTrackByMid(mid);
            if (localTrack != null) {
                localTrack.setVolumeCallback(audioVolumeCallback);
            }
        } else if (track instanceof TrackConsumer) {
            String trackId = track.getTrackId();
            TrackConsumer remoteConsumer;
            remoteConsumer = trackManager.getRemoteTrack(trackId);
            if (remoteConsumer != null) {
                remoteConsumer.setVolumeCallback(audioVolumeCallback);
            }
        }
    }

    @Override
    public void setEventListener(QNRTCEngineEventListener config) {
        this.eventListener = config;
    }

    @Override
    public QNRoomState getRoomState() {
        return roomState;
    }

    /**
     * RECONNECTED counts as connected, so publish, subscribe, merge, forward and message calls
     * keep working after a reconnect.
     */
    private boolean isRoomConnected() {
        return (roomState == QNRoomState.CONNECTED) || (roomState == QNRoomState.RECONNECTED);
    }

    @Override
    public void joinRoom(String roomId, String roomToken) {
        Logging.d(TAG, "joinRoom()");
        // 已经在房间中，不采取操作
        if (roomState != QNRoomState.IDLE) {
            Logging.e(TAG, "join room when room state is " + roomState.name());
            return;
        }
        // 加入房间
        this.roomId = roomId;
        this.token = roomToken;
        trackManager.joinRoom2(this.roomId, this.token);
    }

    @Override
    public void publish() {
        Logging.d(TAG, "publish()");
        // 如果发送时并未加入房间，直接返回
        if (!isRoomConnected()) {
            // Unlike `publishTracks`, this path reports error 20500 to the listener through
            // `notifyError2` rather than only logging.
            notifyError2(new RtcError(20500, "" +
                    "Please invoke joinRoom() first ! Can't publish when roomState is not connected"));
            return;
        }

        // This local list collects only the master tracks newly created by this call. It is
        // separate from the `masterTracks` field.
        List<QNTrackInfo> masterTracks = new ArrayList<>();
        // 如果已经发布过本地音频，则跳过
        LocalTrackInfo localAudioTrack = trackManager.getMasterTrack(QNTrackKind.AUDIO, true);
        if (localAudioTrack != null) {
            Logging.e(TAG, "already publish master audio track");
        } else {
            // 创建本地音频轨道
            masterTracks.add(createMasterTrack(QNSourceType.AUDIO));
        }

        LocalTrackInfo localVideoTrack = trackManager.getMasterTrack(QNTrackKind.VIDEO, true);
        if (localVideoTrack != null) {
            Logging.e(TAG, "already publish master video track");
        } else {
            // 创建本地视频轨道
            masterTracks.add(createMasterTrack(QNSourceType.VIDEO_CAMERA));
        }
        // 有新建的轨道时发布
        if (!masterTracks.isEmpty()) {
            // When both master tracks already exist, the list stays empty and nothing is sent.
            publishTracks(masterTracks);
        }
    }

    @Override
    public void unPublish() {
        Logging.d(TAG, "unPublish()");
        QNTrackInfo localAudioTrack = trackManager.getMasterTrack(QNTrackKind.AUDIO, true);
        QNTrackInfo localVideoTrack = trackManager.getMasterTrack(QNTrackKind.VIDEO, true);
        // Either entry may be null when that master track does not exist. `unPublishTracks` skips
        // null entries, so this can unpublish just one kind.
        unPublishTracks((Arrays.asList(localAudioTrack, localVideoTrack)));
    }

    @Override
    public void publishAudio() {
        Logging.d(TAG, "publishAudio()");
        if (!isRoomConnected()) {
            notifyError2(new RtcError(20500, "" +
                    "Please invoke joinRoom() first ! Can't publish audio when roomState is not connected"));
            return;
        }
        LocalTrackInfo localTrack = trackManager.getMasterTrack(QNTrackKind.AUDIO, true);
        if (localTrack != null) {
            Logging.e(TAG, "already publish master audio track");
            return;
        }
        // Creates one master audio track and publishes it through the shared `publishTracks` path.
        publishTracks(Collections.singletonList(createMasterTrack(QNSourceType.AUDIO)));
    }

    @Override
    public void muteLocalAudio(boolean muted) {
        Logging.d(TAG, "muteLocalAudio() " + muted);
        LocalTrackInfo localTrack = trackManager.getMasterTrack(QNTrackKind.AUDIO, true);
        if (localTrack == null) {
            Logging.w(TAG, "mute local audio error, can't find master audio track!!");
            return;
        }
        // The mute flag is set on the track first. `muteTracks` then sends that state to the
        // publish transport; if no transport exists yet, it only logs.
        localTrack.setMuted(muted);
        muteTracks(Collections.<QNTrackInfo>singletonList(localTrack));
    }

    @Override
    public void unPublishAudio() {
        Logging.d(TAG, "unPublishAudio()");
        LocalTrackInfo localAudioTrack = trackManager.getMasterTrack(QNTrackKind.AUDIO, true);
        // The list may hold a single null when no master audio track exists. `unPublishTracks`
        // then skips it and sends an empty list if a transport exists.
        unPublishTracks(Collections.<QNTrackInfo>singletonList(localAudioTrack));
    }

    @Override
    public void publishVideo() {
        Logging.d(TAG, "publishVideo()");
        if (!isRoomConnected()) {
            notifyError2(new RtcError(20500, "" +
                    "Please invoke joinRoom() first ! Can't publish video when roomState is not connected"));
            return;
        }
        LocalTrackInfo localTrack = trackManager.getMasterTrack(QNTrackKind.VIDEO, true);
        if (localTrack != null) {
            Logging.e(TAG, "already publish master video track");
            return;
        }
        // Creates one master camera track and publishes it through the shared `publishTracks`
        // path.
        publishTracks(Collections.singletonList(createMasterTrack(QNSourceType.VIDEO_CAMERA)));
    }

    @Override
    public void muteLocalVideo(final boolean muted) {
        Logging.d(TAG, "muteLocalVideo() " + muted);
        LocalTrackInfo localTrack = trackManager.getMasterTrack(QNTrackKind.VIDEO, true);
        if (localTrack == null) {
            Logging.w(TAG, "mute local video error, can't find master video track!!");
            return;
        }
        localTrack.setMuted(muted);
        muteTracks(Collections.<QNTrackInfo>singletonList(localTrack));
    }

    @Override
    public void unPublishVideo() {
        Logging.d(TAG, "unPublishVideo()");
        LocalTrackInfo localVideoTrack = trackManager.getMasterTrack(QNTrackKind.VIDEO, true);
        unPublishTracks(Collections.<QNTrackInfo>singletonList(localVideoTrack));
    }

    @Override
    public void publishTracks(List<QNTrackInfo> tracks) {
        Logging.d(TAG, "publishTracks()");
        if (!isRoomConnected()) {
            Logging.e(TAG, "Please invoke joinRoom() first ! Can't publish tracks when roomState is not connected");
            return;
        }

        if (tracks == null || tracks.isEmpty()) {
            Logging.w(TAG, "publishTracks(), trackInfoList null or empty!");
            return;
        }

        List<LocalTrackInfo> myList = new ArrayList<>();
        for (QNTrackInfo trackInfo : tracks) {
            if (!(trackInfo instanceof LocalTrackInfo)) {
                continue;
            }
            myList.add((LocalTrackInfo) trackInfo);
        }
        PubTransport pub = getPublishConnection();
        if (pub != null) {
            pub.addProducers3(myList);
        } else {
            Logging.e(TAG, "publishTracks(), fail to create pub-pc!");
        }
    }

    @Override
    public void unPublishTracks(List<QNTrackInfo> tracks) {
        Logging.d(TAG, "unPublishTracks()");
        if ((tracks == null) || tracks.isEmpty()) {
            Logging.w(TAG, "unPublishTracks(), trackInfoList null or empty!");
            return;
        }

        List<LocalTrackInfo> myList = new ArrayList<>();
        for (QNTrackInfo trackInfo : tracks) {
            if (trackInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(trackInfo.getTrackId())) {
                Logging.w(TAG, "unPublishTracks(), skip item, it's trackId null or empty!");
                continue;
            }
            LocalTrackInfo localTrack = trackManager.getTrackByTrackId(trackInfo.getTrackId());
            if (localTrack != null) {
                myList.add(localTrack);
            } else {
                Logging.w(TAG, "unPublishTracks(), can't find related track, id : " + trackInfo.getTrackId());
            }
        }
        if (publishConnection == null) {
            Logging.e(TAG, "unPublishTracks(), fail to get pub-pc!");
        } else {
            publishConnection.removeProducers2(myList);
        }
    }

    @Override
    public void muteTracks(List<QNTrackInfo> tracks) {
        Logging.d(TAG, "muteTracks()");
        if ((tracks == null) || tracks.isEmpty()) {
            Logging.w(TAG, "unPublishTracks, trackInfoList null or empty!");
            return;
        }

        List<LocalTrackInfo> myList = new ArrayList<>();
        for (QNTrackInfo trackInfo : tracks) {
            LocalTrackInfo localTrack;
            if (trackInfo instanceof LocalTrackInfo) {
                localTrack = (LocalTrackInfo) trackInfo;
            } else {
                localTrack = trackManager.getTrackByTrackId(trackInfo.getTrackId());
            }
            if (localTrack != null) {
                myList.add(localTrack);
            } else {
                Logging.w(TAG, "muteTracks, can't find track, id : " + trackInfo.getTrackId());
            }
        }
        if (publishConnection == null) {
            Logging.e(TAG, "muteTracks(), fail to get pub-pc!");
        } else {
            publishConnection.muteProducers2(myList);
        }
    }

    @Override
    public void subscribeTracks(List<QNTrackInfo> tracks) {
        Logging.d(TAG, "subscribeTracks()");
        if (!isRoomConnected()) {
            Logging.e(TAG, "Please invoke joinRoom() first ! Can't subscribe when roomState is not connected");
            return;
        }
        if ((tracks == null) || tracks.isEmpty()) {
            Logging.w(TAG, "subscribeTracks, trackInfoList null or empty!");
            return;
        }
        List<TrackConsumer> myList = new ArrayList<>();
        for (QNTrackInfo trackInfo : tracks) {
            TrackConsumer consumer = null;
            if (trackInfo instanceof TrackConsumer) {
                consumer = (TrackConsumer) trackInfo;
            } else {
                String userId = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();
                RemotePeer player = trackManager.getRemotePlayer(userId);
                if (player != null) {
                    consumer = player.getConsumer(trackId);
                }
            }
            if (consumer != null) {
                myList.add(consumer);
            } else {
                Logging.w(TAG, "subscribeTracks, can't find track, id : " + trackInfo.getTrackId());
            }
        }
        // The subscribe transport is created here on first use, so a first subscribe after
        // joining, or after a rejoin, builds it.
        SubTransport subscriber = getSubscribeConnection();
        if (subscriber != null) {
            subscriber.addConsumers2(myList);
        } else {
            Logging.e(TAG, "subscribeTracks(), fail to create sub-pc!");
        }
    }

    @Override
    public void updateSubscribeTracks(List<QNTrackInfo> tracks) {
        Logging.d(TAG, "updateSubscribeTracks()");
        if (!isRoomConnected()) {
            Logging.e(TAG, "updateSubscribeTracks, Please invoke joinRoom() first !");
            return;
        }
        if ((tracks == null) || tracks.isEmpty()) {
            Logging.w(TAG, "updateSubscribeTracks, trackInfoList null or empty!");
            return;
        }
        List<TrackConsumer> myList = new ArrayList<>();
        for (QNTrackInfo trackInfo : tracks) {
            if (trackInfo == null) {
                continue;
            }
            TrackConsumer consumer = null;
            if (trackInfo instanceof TrackConsumer) {
                consumer = (TrackConsumer) trackInfo;
            } else {
                String userId = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();
                RemotePeer player = trackManager.getRemotePlayer(userId);
                if (player != null) {
                    consumer = player.getConsumer(trackId);
                }
            }
            if (consumer != null) {
                myList.add(consumer);
            } else {
                Logging.w(TAG, "updateSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
            }
        }
        if (subscribeConnection != null) {
            subscribeConnection.updateSubscribeTracks2(myList);
        } else {
            Logging.e(TAG, "updateSubscribeTracks(), fail to get sub-pc!");
        }
    }

    @Override
    public void unSubscribeTracks(List<QNTrackInfo> tracks) {
        Logging.d(TAG, "unSubscribeTracks()");
        if (!isRoomConnected()) {
            Logging.e(TAG, "Please invoke joinRoom() first ! Can't unSubscribe when roomState is not connected");
            return;
        }
        if ((tracks == null) || tracks.isEmpty()) {
            Logging.w(TAG, "unSubscribeTracks, trackInfoList null or empty!");
            return;
        }
        List<TrackConsumer> myList = new ArrayList<>();
        for (QNTrackInfo trackInfo : tracks) {
            TrackConsumer consumer = null;
            if (trackInfo instanceof TrackConsumer) {
                consumer = (TrackConsumer) trackInfo;
            } else {
                String userId = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();
                RemotePeer player = trackManager.getRemotePlayer(userId);
                if (player != null) {
                    consumer = player.getConsumer(trackId);
                }
            }
            if (consumer != null) {
                myList.add(consumer);
            } else {
                Logging.w(TAG, "unSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
            }
        }
        if (subscribeConnection != null) {
            subscribeConnection.removeConsumers2(myList);
        } else {
            Logging.e(TAG, "unSubscribeTracks(), fail to get sub-pc!");
        }
    }

    @Override
    public void leaveRoom() {
        leaving = true;
        trackManager.leaveRoom2(LeaveReason.LOCAL);
    }

    @Override
    public List<QNRTCUser> getUserList() {
        // Answers from the room's current view of users; no signal message is sent.
        return trackManager.getUsers();
    }

    @Override
    public boolean isFirstUser() {
        return trackManager.isAlone();
    }

    /*
     * 媒体源类相关
     */
    @Override
    public void switchCamera(QNCameraSwitchResultCallback callback) {
        // Camera controls from here on pass straight to the camera capturer obtained in the
        // constructor.
        cameraCapturer.switchCamera(callback);
    }

    @Override
    public boolean turnLightOn() {
        return cameraCapturer.turnLightOn();
    }

    @Override
    public boolean turnLightOff() {
        return cameraCapturer.turnLightOff();
    }

    @Override
    public void manualFocus(float screenX, float screenY, int width, int height) {
        cameraCapturer.manualFocus(screenX, screenY, width, height);
    }

    @Override
    public void setExposureCompensation(int index) {
        cameraCapturer.setExposureCompensation(index);
    }

    @Override
    public int getMaxExposureCompensation() {
        return cameraCapturer.getMaxExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        return cameraCapturer.getMinExposureCompensation();
    }

    @Override
    public void setZoom(float zoomRatio) {
        cameraCapturer.setZoom(zoomRatio);
    }

    @Override
    public List<Float> getZooms() {
        return cameraCapturer.getZooms();
    }

    @Override
    public void setMirror(boolean isMirror) {
        cameraCapturer.setMirror(isMirror);
    }

    @Override
    public void setPreviewMirror(boolean isMirror) {
        // Mirrors only the preview surface. `setMirror` applies the mirror setting to the capturer
        // instead.
        if (previewSurface != null) {
            previewSurface.setMirror(isMirror);
        }
    }

    @Override
    public void muteRemoteAudio(boolean muted) {
        // Mutes all remote audio through the audio device manager. `setRemoteAudioVolume` adjusts
        // one remote track.
        audioManager.setRemoteMuted(muted);
    }

    @Override
    public void setRemoteAudioVolume(String trackId, double volume) {
        // A null or empty id is ignored, and so are unknown tracks and non-audio consumers. Only a
        // remote audio consumer gets the new output volume.
        if (trackId == null || TextUtils.isEmpty(trackId)) {
            return;
        }
        TrackConsumer trackConsumer = trackManager.getRemoteTrack(trackId);
        if (trackConsumer == null || !QNTrackKind.AUDIO.equals(trackConsumer.getTrackKind())) {
            return;
        }
        trackConsumer.setRemoteOutVolume2(volume);
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        cameraCapturer.setPreviewEnabled(enabled);
    }

    /*
     * 美颜相关
     */
    @Override
    public void setBeauty(QNBeautySetting setting) {
        beautyManager.setBeautySetting(setting);
    }

    /*
     * 音频管理类相关
     */
    @Override
    public void setDefaultAudioRouteToSpeakerphone(boolean enabled) {
        // The value is stored in `rtcSetting` as well as applied to the audio manager, so later
        // readers of the setting see it.
        rtcSetting.setDefaultAudioRouteToSpeakerphone(enabled);
        audioManager.setDefaultSpeakerphone(enabled);
    }

    @Override
    public void setSpeakerphoneOn(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
    }
    @Override
    public void setAudioSourceCallback(QNAudioSourceCallback callback) {
        audioManager.setSourceCallback(callback);
    }

    /*
     * 日志统计相关
     */
    @Override
    public void enableStatistics() {
        // Affects only the transports that exist now. A transport created later by publish or
        // subscribe is not enabled by this call.
        if (subscribeConnection != null) {
            subscribeConnection.enableDefaultStats();
        }
        if (publishConnection != null) {
            publishConnection.enableDefaultStats();
        }
    }

    @Override
    public void enableStatistics(final int interval) {
        if (subscribeConnection != null) {
            subscribeConnection.enableStats2(interval);
        }
        if (publishConnection != null) {
            publishConnection.enableStats2(interval);
        }
        // The chosen interval is also reported to the Qos service, which `enableStatistics()`
        // without an argument does not do.
        QosManager2.getInstance().reportStatistics(interval);
    }

    @Override
    public void disableStatistics() {
        if (subscribeConnection != null) {
            subscribeConnection.disableStats2();
        }
        if (publishConnection != null) {
            publishConnection.disableStats2();
        }
    }

    /*
     * 其他杂项
     */
    @Override
    public void pushVideoBuffer(String id, final QNVideoFrame videoFrame) {
        // Frames are accepted only for local tracks whose source is an `ExternalSource`.
        // Camera-backed or unknown tracks ignore the frame, and so do null frames.
        if (trackManager == null || videoFrame == null) {
            return;
        }
        LocalTrackInfo track = trackManager.getTrackByTrackId(id);
        if (track == null) {
            return;
        }
        TrackSource trackSource = track.getSource();
        if (trackSource instanceof ExternalSource) {
            int width = videoFrame.width;
            int height = videoFrame.height;
            int rotation = videoFrame.rotation;
            long frameTime = videoFrame.timestampNs;
            ((ExternalSource) trackSource).inputFrame(videoFrame.buffer, width, height, rotation, frameTime);
        }
    }

    @Override
    @Deprecated
    public void pushAudioBuffer(byte[] audioBuffer) {
        // Pushes the bytes without any format check or conversion.
        audioManager.pushAudio(audioBuffer);
    }

    @Override
    public void pushAudioBuffer(byte[] audioBuffer, QNAudioFormat audioFormat) {
        // When the given format differs from the audio manager's format, the buffer is converted
        // first. If the converter was released by `destroy()`, or conversion returns null, the
        // buffer is dropped.
        if (!this.audioManager.getAudioFormat().equals(audioFormat)) {
            if (audioConverter == null) {
                return;
            }
            audioBuffer = audioConverter.convert(audioBuffer, audioFormat, this.audioManager.getAudioFormat());
            if (audioBuffer == null) {
                return;
            }
        }
        audioManager.pushAudio(audioBuffer);
    }

    @Override
    public void createMergeJob(QNMergeJob mergeJob) {
        if (mergeJob == null) {
            Logging.w(TAG, "skip createMergeJob, dummy parameters");
            return;
        }
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip createMergeJob, connection hasn't established");
            return;
        }
        signalClient.sendMessage(SignalType.CREATE_MERGE_JOB, mergeJob.toJsonObject(), new MergeJobCallback());
    }

    @Override
    public void setMergeStreamLayouts(List<QNMergeTrackOption> options, String jobId) {
        if (options == null || options.isEmpty()) {
            Logging.w(TAG, "skip setMergeStreamLayouts, dummy parameters");
            return;
        }
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip setMergeStreamLayouts, connection hasn't established");
            return;
        }
        JSONObject message = new JSONObject();
        if (!TextUtils.isEmpty(jobId)) {
            // The id is omitted when `jobId` is empty, so the message then carries only the layout
            // list.
            safePut(message, "id", jobId);
        }
        JSONArray add = new JSONArray();
        JSONArray reportItem = new JSONArray();
        for (QNMergeTrackOption option : options) {
            add.put(option.toJsonObject());
            JSONObject temp = option.toJsonObject();
            safePut(temp, "track_id", option.getTrackId());
            temp.remove("trackid");
            reportItem.put(temp);
        }
        safePut(message, "add", add);
        signalClient.sendMessage(SignalType.UPDATE_MERGE_TRACKS, message, new MergeLayoutCallback());
        // Additions go in the second argument and null in the third. `removeMergeStreamLayouts`
        // swaps them.
        QosManager2.getInstance().reportMergeTracks(jobId, reportItem, null);
    }

    @Override
    public void removeMergeStreamLayouts(List<QNMergeTrackOption> options, String jobId) {
        if (options == null || options.isEmpty()) {
            Logging.w(TAG, "skip removeMergeStreamLayouts, dummy parameters");
            return;
        }
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip removeMergeStreamLayouts, connection hasn't established");
            return;
        }
        JSONObject message = new JSONObject();
        if (!TextUtils.isEmpty(jobId)) {
            safePut(message, "id", jobId);
        }
        JSONArray remove = new JSONArray();
        JSONArray reportItem = new JSONArray();
        for (QNMergeTrackOption option : options) {
            remove.put(option.toJsonObject());
            JSONObject temp = option.toJsonObject();
            safePut(temp, "track_id", option.getTrackId());
            temp.remove("trackid");
            reportItem.put(temp);
        }
        safePut(message, "remove", remove);
        signalClient.sendMessage(SignalType.UPDATE_MERGE_TRACKS, message, new MergeLayoutCallback());
        QosManager2.getInstance().reportMergeTracks(jobId, null, reportItem);
    }

    @Override
    public void stopMergeStream(String jobId) {
        Logging.d(TAG, "stopMergeStream");
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip stopMergeStream, connection hasn't established");
            return;
        }
        JSONObject message = new JSONObject();
        if (!TextUtils.isEmpty(jobId)) {
            safePut(message, "id", jobId);
        }
        signalClient.sendNotify(SignalType.STOP_MERGE_STREAM, message);
        QosManager2.getInstance().reportStopMerge(jobId);
    }

    @Override
    public void createForwardJob(QNForwardJob job) {
        if (job == null) {
            Logging.w(TAG, "skip createForwardJob, dummy parameters");
            return;
        }
        if (job.getAudioTrack() == null && job.getVideoTrack() == null) {
            Logging.w(TAG, "skip createForwardJob, QNForwardJob must contain one track at least");
            return;
        }
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip createForwardJob, connection hasn't established");
            return;
        }
        signalClient.sendMessage(SignalType.CREATE_FORWARD_JOB, job.toJsonObject(), new ForwardJobCallback());
    }

    @Override
    public void stopForwardJob(String jobId) {
        Logging.d(TAG, "stopForwardJob");
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip stopForwardJob, connection hasn't established");
            return;
        }
        JSONObject message = new JSONObject();
        if (!TextUtils.isEmpty(jobId)) {
            safePut(message, "id", jobId);
        }
        signalClient.sendNotify(SignalType.STOP_FORWARD_JOB, message);
        QosManager2.getInstance().reportStopForwardJob(jobId);
    }

    @Override
    public void kickOutUser(String userId) {
        if (!isRoomConnected()) {
            Logging.w(TAG, "skip kickOutUser, connection hasn't established");
            return;
        }
        JSONObject message = new JSONObject();
        safePut(message, "command", SignalType.CONTROL_KICK_OUT_USER.getValue());
        safePut(message, "playerid", userId);
        signalClient.sendMessage(SignalType.CONTROL, message, new KickOutCallback(userId));
    }

    @Override
    public void destroy() {
        Logging.i(TAG, "destroy()");
        releaseAudioManager();
        if (roomState != QNRoomState.IDLE) {
            leaveRoom();
        }
        if (trackManager != null) {
            trackManager.destroy3();
        }
        if (trackFactory != null) {
            trackFactory.destroy();
        }
        if (signalClient != null) {
            signalClient.destroy();
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        for (QNSurfaceView view : renderSurfaces) {
            view.release();
        }
        renderSurfaces.clear();
        for (QNTextureView textureView : renderTextures) {
            textureView.release();
        }
        renderTextures.clear();
        // The map is cleared without removing its tracks from the room here, because
        // `trackManager` was already destroyed above.
        masterTracks.clear();
        if (beautyManager != null) {
            beautyManager.dispose();
        }
        // Released after the preview and render views and after `beautyManager.dispose()`, since
        // all of them were set up with this context.
        eglBase.release();
        eventListener = null;
        if (audioMixingManager != null) {
            audioMixingManager.stopAudioMixing();
        }
        if (audioConverter != null) {
            audioConverter.release();
            audioConverter = null;
        }
        PeerConnectionFactoryUtils.shutdownTracing();
        QosManager2.getInstance().reportUninit();
    }

    @Override
    public QNAudioMixingManager getAudioMusicMixingManager() {
        if (audioMixingManager == null) {
            // Created on first request with the audio manager's current format, then reused.
            // `destroy()` and `onLeft` stop its mixing.
            audioMixingManager = new AudioMixingManagerImpl(audioManager.getAudioFormat(), audioManager);
        }
        return audioMixingManager;
    }

    @Override
    public void startAudioProcessingDump(String path) {
        try {
            ParcelFileDescriptor aecDumpFileDescriptor = ParcelFileDescriptor.open(
                    new File(path), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE);
            peerConnectionFactory.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
        } catch (IOException e) {
            Logging.e(TAG, "Can not open aecdump file", e);
        }
    }

    @Override
    public void stopAudioProcessingDump() {
        // Stops the dump started by `startAudioProcessingDump` on the same factory.
        peerConnectionFactory.stopAecDump();
    }

    @Override
    public void sendMessage(List<String> userList, String messageId, String content) {
        if (!isRoomConnected()) {
            Logging.e(TAG, "Can't sendMessage when roomState is not connected.");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            Logging.e(TAG, "Can't send dummy message");
            return;
        }
        trackManager.sendMessage(userList, "normal", messageId, content);
    }

    /**
     * Route changes are posted to the main thread for the listener. The Qos report is made
     * immediately on the calling thread.
     */
    private class AudioRouteListenerImpl implements AudioRendererListener {
        @Override
        public void onAudioRouteChanged(final QNAudioDevice audioDevice) {
            mainHandler.post(() -> notifyAudioRouteChanged(audioDevice));

            QosManager2.getInstance().reportDeviceChanged(true, audioDevice.value());
        }

        private void notifyAudioRouteChanged(QNAudioDevice device) {
            if (eventListener != null) {
                eventListener.onAudioRouteChanged(device);
            }
        }
    }

    private class ErrorListener2 implements ErrorCallback {

        @Override
        public void onError(@NonNull RtcError rtcError) {
            // Source errors take the same path as every other error: a Qos report, then a post to
            // the listener.
            notifyError2(rtcError);
        }
    }

    private class SignalEventHandler implements SignalCallback {

        @Override
        public void onConnected() {
            // Authentication over the signal connection starts as soon as that connection is up.
            // This is the next step of `joinRoom`.
            trackManager.authenticate();
        }

        @Override
        public void onReconnecting(int errorCode, String errorMsg) {
            // The code and message are passed on only to the Qos report made by
            // `updateRoomState2`; the listener sees just the new state.
            updateRoomState2(QNRoomState.RECONNECTING, errorCode, errorMsg);
        }

        @Override
        public void onError(@NonNull RtcError rtcError) {
            // Codes 20110 and 20100 are handled alike: the room goes back to IDLE with the
            // original code, and the listener receives the message re-coded as 20111. Any other
            // code is forwarded unchanged with no state change.
            if (rtcError.getCode() == 20110) {
                updateRoomState2(QNRoomState.IDLE, rtcError.getCode(), rtcError.getMessage());
                Logging.e(TAG, "sdk inner error, " + rtcError.toString());
                notifyError2(new RtcError(20111,
                        rtcError.getMessage()));
                return;
            }
            if (rtcError.getCode() == 20100) {
                updateRoomState2(QNRoomState.IDLE, rtcError.getCode(), rtcError.getMessage());
                Logging.e(TAG, "sdk inner error, " + rtcError.toString());
                notifyError2(new RtcError(20111,
                        rtcError.getMessage()));
                return;
            }
            notifyError2(rtcError);
        }

        @Override
        public void onClosed(int code, String reason) {
            // The room always returns to IDLE here. `onRoomLeft` is posted only when `leaveRoom`
            // set `leaving`, and the flag is reset so a later remote close does not fire it.
            updateRoomState2(QNRoomState.IDLE, code, reason);
            if (leaving) {
                leaving = false;
                mainHandler.post(this::notifyRoomLeft);
            }
        }

        private void notifyRoomLeft() {
            if (eventListener != null) {
                eventListener.onRoomLeft();
            }
        }
    }

    /**
     * 轨道事件的回调总入口
     * */
    private class TrackEventListener implements RoomListener {

        @Override
        public void onError(@NonNull RtcError rtcError) {
            if (rtcError.getCode() == 20103) {
                updateRoomState2(QNRoomState.IDLE, rtcError.getCode(), rtcError.getMessage());
            } else if (rtcError.getCode() == 20111) {
                updateRoomState2(QNRoomState.IDLE, rtcError.getCode(), rtcError.getMessage());
            }
            notifyError2(rtcError);
        }

        @Override
        public void onJoining() {
            // The state passes through `setRoomState`, so repeated joining events notify only
            // once.
            setRoomState(QNRoomState.CONNECTING);
        }

        @Override
        public void onJoined() {
            // A join that follows RECONNECTING becomes RECONNECTED, otherwise CONNECTED.
            // Transports that already exist then try to reconnect on the new session.
            setRoomState((roomState == QNRoomState.RECONNECTING) ? QNRoomState.RECONNECTED : QNRoomState.CONNECTED);
            if (publishConnection != null) {
                publishConnection.tryAutoReconnect();
            }
            if (subscribeConnection != null) {
                subscribeConnection.tryAutoReconnect();
            }
        }

        @Override
        public void onLeft(LeaveReason reason) {
            Logging.d(TAG, "onRoomClosed : " + reason.name());
            publishConnection = null;
            subscribeConnection = null;
            for (LocalTrackInfo track : masterTracks.values()) {
                trackManager.removeTrack(track);
            }
            if (audioMixingManager != null) {
                audioMixingManager.stopAudioMixing();
            }
        }

        @Override
        public void onUserJoined(@NonNull final RemotePeer player) {
            // Room events arrive on the room's thread. Each is posted to the main thread, and the
            // listener is checked for null there, not here.
            mainHandler.post(() -> notifyRemoteUserJoined(player));
        }

        private void notifyRemoteUserJoined(RemotePeer player) {
            if (eventListener != null) {
                eventListener.onRemoteUserJoined(player.getUserId(), player.getUserData());
            }
        }

        @Override
        public void onUserLeft(@NonNull final RemotePeer player) {
            mainHandler.post(() -> notifyRemoteUserLeft(player));
        }

        private void notifyRemoteUserLeft(RemotePeer player) {
            if (eventListener != null) {
                eventListener.onRemoteUserLeft(player.getUserId());
            }
        }

        @Override
        public void onUserReconnecting(@NonNull final RemotePeer player) {
            mainHandler.post(() -> notifyRemoteUserReconnecting(player));
        }

        private void notifyRemoteUserReconnecting(RemotePeer player) {
            if (eventListener != null) {
                eventListener.onRemoteUserReconnecting(player.getUserId());
            }
        }

        @Override
        public void onUserReconnected(@NonNull final RemotePeer player) {
            mainHandler.post(() -> notifyRemoteUserReconnected(player));
        }

        private void notifyRemoteUserReconnected(RemotePeer player) {
            if (eventListener != null) {
                eventListener.onRemoteUserReconnected(player.getUserId());
            }
        }

        @Override
        public void onLocalTracksPublished(@NonNull final List<QNTrackInfo> tracks) {
            mainHandler.post(() -> notifyLocalPublished(tracks));
        }

        private void notifyLocalPublished(List<QNTrackInfo> tracks) {
            if (eventListener != null) {
                eventListener.onLocalPublished(tracks);
            }
        }

        @Override
        public void onLocalTracksPublishFailed(@NonNull List<QNTrackInfo> tracks) {
            Logging.d(TAG, "onLocalPublishedFailed()");
            // A failed publish and an unpublish share one clean-up path, so the master tracks
            // involved are released either way.
            notifyLocalTracksRemoved(tracks);
        }

        @Override
        public void onLocalTracksUnpublished(@NonNull List<QNTrackInfo> tracks) {
            Logging.d(TAG, "onLocalUnPublished()");
            notifyLocalTracksRemoved(tracks);
        }

        /**
         * Only tracks recorded in `masterTracks` are removed from the room and forgotten. Tracks
         * the app built itself stay alive until it calls `destroyTrack`.
         */
        private void notifyLocalTracksRemoved(@NonNull List<QNTrackInfo> tracks) {
            for (QNTrackInfo myInfo : tracks) {
                if (!(myInfo instanceof LocalTrackInfo)) {
                    continue;
                }
                LocalTrackInfo myTrack = (LocalTrackInfo) myInfo;
                String mid = myTrack.getMid();
                if (masterTracks.containsKey(mid)) {
                    trackManager.removeTrack(myTrack);
                    masterTracks.remove(mid);
                }
            }
        }

        @Override
        public void onLocalTracksMuted(@NonNull List<QNTrackInfo> muteTrackInfos) {
            Logging.d(TAG, "onMuteLocalTracks()");
        }

        @Override
        public void onRemoteTracksAdded(@NonNull final String userId, @NonNull final List<QNTrackInfo> tracks) {
            mainHandler.post(() -> notifyRemotePublished(userId, tracks));
        }

        /**
         * The listener hears about the new tracks before auto subscribe runs. `subscribeTracks`
         * then checks room state itself and creates the subscribe transport on first use.
         */
        private void notifyRemotePublished(String userId, List<QNTrackInfo> tracks) {
            if (eventListener != null) {
                eventListener.onRemotePublished(userId, tracks);
            }
            if (autoSubscribe) {
                subscribeTracks(tracks);
            }
        }

        @Override
        public void onRemoteTracksRemoved(@NonNull final String userId, @NonNull final List<QNTrackInfo> tracks) {
            mainHandler.post(() -> notifyRemoteUnpublished(userId, tracks));
        }

        private void notifyRemoteUnpublished(String userId, List<QNTrackInfo> tracks) {
            if (eventListener != null) {
                eventListener.onRemoteUnpublished(userId, tracks);
            }
        }

        @Override
        public void onRemoteTracksMuted(@NonNull final String userId, @NonNull final List<QNTrackInfo> tracks) {
            mainHandler.post(() -> notifyRemoteUserMuted(userId, tracks));
        }

        private void notifyRemoteUserMuted(String userId, List<QNTrackInfo> tracks) {
            if (eventListener != null) {
                eventListener.onRemoteUserMuted(userId, tracks);
            }
        }

        @Override
        public void onRemoteTracksSubscribed(@NonNull final String userId, @NonNull final List<QNTrackInfo> trackInfos) {
            mainHandler.post(() -> notifyRemoteSubscribed(userId, trackInfos));
        }

        private void notifyRemoteSubscribed(String userId, List<QNTrackInfo> trackInfos) {
            if (eventListener != null) {
                eventListener.onSubscribed(userId, trackInfos);
            }
        }

        @Override
        public void onRemoteProfileChanged(final String userId, final List<QNTrackInfo> trackInfos) {
            mainHandler.post(() -> notifySubscribedProfileChanged(userId, trackInfos));
        }

        private void notifySubscribedProfileChanged(String userId, List<QNTrackInfo> trackInfos) {
            if (eventListener != null) {
                eventListener.onSubscribedProfileChanged(userId, trackInfos);
            }
        }

        @Override
        public void onMediaTrack(String trackId, MediaStreamTrack track) {
            Logging.d(TAG, "remote media track added " + track.id());
        }

        @Override
        public void onStatistics(final QNStatisticsReport report) {
            mainHandler.post(() -> notifyStatisticsUpdated(report));
        }

        private void notifyStatisticsUpdated(QNStatisticsReport report) {
            if (eventListener != null) {
                eventListener.onStatisticsUpdated(report);
            }
        }

        @Override
        public void onRemoteStatistics(final List<QNStatisticsReport> reports) {
            mainHandler.post(() -> notifyRemoteStatisticsUpdated(reports));
        }

        private void notifyRemoteStatisticsUpdated(List<QNStatisticsReport> reports) {
            if (eventListener != null) {
                eventListener.onRemoteStatisticsUpdated(reports);
            }
        }

        @Override
        public void onKickedOut(String userId) {
            mainHandler.post(() -> notifyKickedOut(userId));
        }

        private void notifyKickedOut(String userId) {
            if (eventListener != null) {
                eventListener.onKickedOut(userId);
            }
        }

        @Override
        public void onMessagesReceived(List<QNCustomMessage> messages) {
            // The whole batch is posted once, then delivered to the listener one message at a
            // time, in list order.
            mainHandler.post(() -> notifyMessagesReceived(messages));
        }

        private void notifyMessagesReceived(List<QNCustomMessage> messages) {
            if (eventListener != null) {
                for (QNCustomMessage message : messages) {
                    eventListener.onMessageReceived(message);
                }
            }
        }

        @Override
        public void onTransportReady(String trackId) {
            Logging.d(TAG, "transport ready, id " + trackId);
        }
    }

    /**
     * The start time is taken when the request is built, so the Qos report covers the full round
     * trip. A non-zero error is reported and forwarded. An empty `command` is logged; a different
     * command is ignored.
     */
    private class KickOutCallback implements ResponseListener {
        private long startTime;
        private String playerId;

        KickOutCallback(String userId) {
            startTime = System.currentTimeMillis();
            this.playerId = userId;
        }

        @Override
        public void onResponse(@NonNull SignalType response, @NonNull RtcError rtcError, @NonNull JSONObject resp) {
            QosManager2.getInstance().reportKickout(playerId, startTime, rtcError);
            if (rtcError.getCode() != 0) {
                Logging.w(TAG, "KickOutUser fail: " + rtcError.toString());
                notifyError2(rtcError);
                return;
            }
            String command = resp.optString("command");
            if (command.isEmpty()) {
                Logging.e(TAG, "Error message: " + resp);
                return;
            }
            if (!command.equals(SignalType.CONTROL_KICK_OUT_USER.getValue())) {
                return;
            }
            Logging.i(TAG, "kick out user: " + resp.optString("playerid") + ", done");
        }
    }

    /**
     * The Qos report is made before the error check, with an empty string for the job id. On
     * success, the id from the reply is posted to the listener.
     */
    private class ForwardJobCallback implements ResponseListener {
        private long startTime;

        ForwardJobCallback() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(@NonNull SignalType response, @NonNull RtcError rtcError, JSONObject resp) {
            // The end time is read at the moment the reply is handled, so the report measures the
            // time from request to reply.
            QosManager2.getInstance().reportCreateForwardJob(startTime, System.currentTimeMillis(), "", rtcError);
            if (rtcError.getCode() != 0) {
                Logging.w(TAG, "CreateForwardJob fail: " + rtcError.toString());
                notifyError2(rtcError);
                return;
            }
            final String jobId = resp.optString("id");
            mainHandler.post(() -> notifyForwardJobCreated(jobId));
        }

        private void notifyForwardJobCreated(String jobId) {
            if (eventListener != null) {
                eventListener.onCreateForwardJobSuccess(jobId);
            }
        }
    }

    /**
     * Layout updates have no success event; only a non-zero error code is forwarded to
     * `notifyError2`.
     */
    private class MergeLayoutCallback implements ResponseListener {

        @Override
        public void onResponse(@NonNull SignalType response, @NonNull RtcError rtcError, @NonNull JSONObject resp) {
            if (rtcError.getCode() != 0) {
                Logging.w(TAG, "SetMergeStreamLayouts fail: " + rtcError.toString());
                notifyError2(rtcError);
            }
        }
    }

    /**
     * Same shape as `ForwardJobCallback`: a timed Qos report, forwarding on error, and on success
     * the job id from the reply's `id` field is posted.
     */
    private class MergeJobCallback implements ResponseListener {
        private long startTime;

        MergeJobCallback() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(@NonNull SignalType response, @NonNull RtcError rtcError, @NonNull JSONObject resp) {
            QosManager2.getInstance().reportCreateMergeJob(startTime, System.currentTimeMillis(), "", rtcError);
            if (rtcError.getCode() != 0) {
                Logging.w(TAG, "CreateMergeJob fail: " + rtcError.toString());
                notifyError2(rtcError);
                return;
            }
            final String jobId = resp.optString("id");
            mainHandler.post(() -> notifyMergeJobCreated(jobId));
        }

        private void notifyMergeJobCreated(String jobId) {
            if (eventListener != null) {
                eventListener.onCreateMergeJobSuccess(jobId);
            }
        }
    }

    /**
     * State changes that carry no error are reported with code 0 and an empty message.
     */
    private void setRoomState(QNRoomState state) {
        updateRoomState2(state, 0, "");
    }

    /**
     * Setting the state it already has does nothing, so the listener and Qos see each change once.
     * The field is updated at once, before the main-thread post, so `isRoomConnected` sees the new
     * state immediately. Qos gets the state's ordinal together with the code and message.
     */
    private void updateRoomState2(QNRoomState state, int errorCode, String errorMsg) {
        if (roomState == state) {
            return;
        }
        Logging.d(TAG, "updateRoomState() " + state.name());
        roomState = state;
        mainHandler.post(() -> notifyRoomStateChanged(state));
        QosManager2.getInstance().reportRoomState(state.ordinal(), errorCode, errorMsg);
    }

    private void notifyRoomStateChanged(QNRoomState state) {
        if (eventListener != null) {
            eventListener.onRoomStateChanged(state);
        }
    }

    /**
     * The route listener is attached before `start()`, so route changes reported from the start
     * reach `AudioRouteListenerImpl`.
     */
    private void initAudioManager(Context context) {
        AudioRouteListenerImpl audioEventHandler = new AudioRouteListenerImpl();
        audioManager = AudioDeviceManager.create(context.getApplicationContext(), rtcSetting);
        audioManager.setRouteListener(audioEventHandler);
        audioManager.start();
    }

    /**
     * The listener is detached before `release()`, so release does not post route callbacks into
     * an engine that is being destroyed.
     */
    private void releaseAudioManager() {
        if (audioManager != null) {
            audioManager.setRouteListener(null);
            audioManager.release();
        }
    }

    /**
     * Null errors are ignored. Any other error is logged and reported to Qos even when no listener
     * is set; only delivery to the app is skipped then.
     */
    private void notifyError2(RtcError rtcError) {
        if (rtcError == null) {
            return;
        }
        Logging.e(TAG, "notifyError() " + rtcError.toString());
        QosManager2.getInstance().reportSdkError(rtcError.getCode(), rtcError.getMessage());
        if (eventListener == null) {
            return;
        }
        mainHandler.post(() -> dispatchError(rtcError));
    }

    /**
     * Checks the listener again on the main thread, because `destroy()` may clear it between the
     * post and this run.
     */
    private void dispatchError(RtcError rtcError) {
        if (eventListener != null) {
            eventListener.onError(rtcError.getCode(), rtcError.getMessage());
        }
    }
}

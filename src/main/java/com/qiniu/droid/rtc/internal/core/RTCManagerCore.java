/*
 * Runs one real-time audio/video room session on Android by tying together a WebRTC
 * peer-connection core, a signaling room client, an audio device module and the local and remote
 * surface views, and passing their events on to the application's room event listener. Public
 * methods check isCoreReady and then delegate to signaling or the peer core. The class is also the
 * listener for signaling, capture, peer and audio-route events, so every event returns through it.
 * When signaling reports it is ready to publish or subscribe, a peer offer is created; local SDP
 * and candidates go out through signaling; remote answers and candidates go back into the peer
 * core; ICE results then trigger published or subscribed notifications, or a retry. initialize
 * must run before any other call, and destroy tears everything down, releasing the views and the
 * EGL context on a separate thread.
 */
package com.qiniu.droid.rtc.internal.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNLocalSurfaceView;
import com.qiniu.droid.rtc.QNLocalVideoCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRemoteSurfaceView;
import com.qiniu.droid.rtc.QNRemoteVideoCallback;
import com.qiniu.droid.rtc.QNRoomEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.camera.CaptureStateListener;
import com.qiniu.droid.rtc.engine.core.RTCCore;
import com.qiniu.droid.rtc.engine.core.RTCPeerConnection;
import com.qiniu.droid.rtc.engine.core.RTCPeerListener;
import com.qiniu.droid.rtc.engine.core.RTCStreamInfo;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeOption;
import com.qiniu.droid.rtc.qos.QosManager;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceManager;
import com.qiniu.droid.rtc.renderer.audio.AudioRendererListener;
import com.qiniu.droid.rtc.renderer.audio.RemoteAudioSink;
import com.qiniu.droid.rtc.renderer.video.FirstFrameListener;
import com.qiniu.droid.rtc.renderer.video.ProxyVideoSink;
import com.qiniu.droid.rtc.signaling.SignalingListener;
import com.qiniu.droid.rtc.utils.PeerIdUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * RoomManager and RTCCore are both built with this instance as their listener, so their events
 * come back into the overridden callbacks below.
 */
public class RTCManagerCore implements SignalingListener, CaptureStateListener, RTCPeerListener, AudioRendererListener
{
    private static final String TAG = "RTCManagerCore";

    /**
     * Background handler created at the end of initialize; capture-ready and ICE-state events are
     * posted to it, so those listener calls run on its thread. destroy quits its looper.
     */
    private Handler handler;
    /**
     * One EGL context shared by the local view and every remote view; it is released only after
     * all views are released in releaseResources.
     */
    private EglBase eglBase = EglBase.create();

    private AudioDeviceManager audioRenderer;
    private QNLocalSurfaceView localSurfaceView;
    /**
     * Every local frame passes through this proxy, which the peer core receives in initialize;
     * changing its target moves the preview between views without touching capture.
     */
    private ProxyVideoSink localRenderer = new ProxyVideoSink();
    /**
     * Parallel to remoteRenderers: the renderer at index i feeds the view at index i.
     * addRemoteWindow appends to both lists, and switchWindow and onRemoteStreamAdded depend on
     * that pairing.
     */
    private List<QNRemoteSurfaceView> remoteSurfaceViews = new ArrayList();
    private List<ProxyVideoSink> remoteRenderers = new ArrayList();
    /**
     * Per-user remote audio callbacks, read only when a remote stream arrives; joinRoom clears the
     * map, so callbacks registered before joining are dropped.
     */
    private Map<String, QNRemoteAudioCallback> remoteAudioCallbacks = new HashMap<>();

    /**
     * Millisecond timestamps taken when an offer is created and when ICE or the first frame
     * completes; read back to report connection timing to QosManager.
     */
    private Map<String, Long> iceStartTimes = new HashMap<>();
    private Map<String, Long> iceEndTimes = new HashMap<>();

    /**
     * Set true only at the end of initialize and cleared first thing in destroy; isCoreReady reads
     * it from any thread.
     */
    private volatile boolean initialized;
    /**
     * Guards the nulling of signaling in destroy against isLocalPeer and handleIceState reading it
     * from callback threads.
     */
    private Object stateLock = new Object();
    /**
     * Last requested local mute flags; both are always sent together in muteStream, and they are
     * reapplied when the local publish connects in onRemoteIceState.
     */
    private boolean audioMuted;
    private boolean videoMuted;

    private JavaAudioDeviceModule audioDeviceModule;
    private QNRTCSetting setting;
    private RTCCore peerCore;
    private RTCSignaling signaling;
    private QNRoomEventListener roomEventListener;
    private volatile QNRoomState roomState;
    /**
     * Derived in setRoomState: true only while the state is RECONNECTING, and onRemoteIceState
     * ignores every event while it is set.
     */
    private boolean reconnecting;
    /**
     * Set by leaveRoom and cleared when a room is joined; while it is set, handleIceState keeps
     * the connection open and the publish/subscribe stop callbacks count toward resetState.
     */
    private volatile boolean leaving = false;
    /**
     * Two halves of the leave handshake: whichever of onPublishStopped or onSubscribeStopped
     * arrives second, with the other flag already true, calls resetState, which clears both flags.
     */
    private volatile boolean publishReady = false;
    private volatile boolean subscribeReady = false;

    /**
     * Order matters here: the audio device module must exist before RTCCore.initialize receives
     * it, and the EGL context before setLocalWindow initialises the view. Setting IDLE first
     * notifies a listener only if one was set before this call. initialized becomes true only
     * after every step, so isCoreReady rejects calls until setup is complete.
     */
    public synchronized void initialize(Context context, QNRTCSetting setting, QNLocalSurfaceView local) {
        setRoomState(QNRoomState.IDLE);
        this.setting = setting;
        this.audioDeviceModule = (JavaAudioDeviceModule) JavaAudioDeviceModule.builder(context).createAudioDeviceModule();
        // Enabling external record lets inputAudioFrame feed samples into the audio module.
        if (setting.isExternalAudioInputEnabled()) {
            audioDeviceModule.enableExternalAudioRecord(true);
        }
        this.signaling = new RoomManager(context, this);
        // The local proxy is passed in so captured frames reach whatever view the proxy currently
        // targets; this instance serves as both capture and peer listener.
        this.peerCore = new RTCCore(context, setting, localRenderer, this, this);
        this.peerCore.initialize(getEglContext(), audioDeviceModule);
        setLocalWindow(local);
        initAudioRenderer(context);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        this.initialized = true;
    }

    /**
     * A null view or the view already in use is ignored. A different previous view is released
     * before the new one is initialised with the shared EGL context, its beauty is reset to null,
     * and the view is attached to the local proxy.
     */
    public void setLocalWindow(QNLocalSurfaceView view) {
        if (view == null) {
            Logging.w(TAG, "skip setLocalWindow, dummy param");
            return;
        }
        if (view == localSurfaceView) {
            Logging.w(TAG, "skip setLocalWindow, duplicated");
            return;
        }
        if (localSurfaceView != null) {
            localSurfaceView.release();
        }
        localSurfaceView = view;
        localSurfaceView.init(getEglContext(), null);
        localSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localSurfaceView.setBeauty(null);
        localRenderer.setTarget(localSurfaceView);
    }

    /**
     * Appends the view and a fresh renderer at the same index. Nothing checks for duplicates, so
     * adding the same view twice creates two entries, and indexOf only finds the first.
     */
    public void addRemoteWindow(QNRemoteSurfaceView view) {
        view.init(getEglContext(), null);
        view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        remoteSurfaceViews.add(view);
        remoteRenderers.add(new ProxyVideoSink());
    }

    /**
     * A null callback or an empty userId is logged and ignored; a later registration for the same
     * user replaces the earlier one. The callback is only attached when the user's stream is
     * added, so it must be registered before then.
     */
    public void setRemoteAudioCallback(String userId, QNRemoteAudioCallback callback) {
        if (callback == null) {
            Logging.w(TAG, "Error: callback is null!");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            Logging.e(TAG, "Error: userId is null!");
            return;
        }

        remoteAudioCallbacks.put(userId, callback);
    }

    public void setRoomEventListener(QNRoomEventListener listener) {
        this.roomEventListener = listener;
    }

    public QNRoomState getRoomState() {
        return roomState;
    }

    /**
     * Ignored while already CONNECTED. The CONNECTING notification goes out before the signaling
     * request, and the audio callback map is cleared after it.
     */
    public synchronized void joinRoom(String token) {
        if (!isCoreReady()) {
            return;
        }
        if (getRoomState() == QNRoomState.CONNECTED) {
            Logging.i(TAG, "Already in room!");
            return;
        }
        setRoomState(QNRoomState.CONNECTING);
        signaling.joinRoom(token);
        remoteAudioCallbacks.clear();
    }

    /**
     * Returns null before initialize or after destroy.
     */
    public ArrayList<String> getParticipantIds() {
        return signaling != null ? signaling.getUserIds() : null;
    }

    public boolean isPublished()
    {
        return signaling != null && signaling.isSoloInRoom();
    }

    /**
     * Builds the list from the streams signaling currently knows, one entry per stream, in
     * signaling's order.
     */
    public ArrayList<String> getRemoteStreamUserIds() {
        if (!isCoreReady()) {
            return null;
        }
        ArrayList<String> remoteUserIdList = new ArrayList<>();
        for (RTCStreamInfo info : signaling.getStreams()) {
            remoteUserIdList.add(info.userId);
        }
        return remoteUserIdList;
    }

    public void createMergeJob(QNMergeJob mergeJob) {
        if (!isCoreReady()) {
            return;
        }
        signaling.createMergeJob(mergeJob);
    }

    public void setMergeOption(QNMergeOption option) {
        if (!isCoreReady()) {
            return ;
        }
        signaling.setMergeOption(option);
    }

    /**
     * A width or height of zero or less makes the item both hidden and muted. For example, width 0
     * and height 360 gives hidden=true and muted=true, while 640 by 360 gives false for both.
     */
    public void setMergeItem(String userId, int x, int y, int z, int width, int height) {
        if (!isCoreReady()) {
            return ;
        }
        boolean isHidden = !(width > 0 && height > 0);
        setMergeItemWithFlags(userId, x, y, z, width, height, isHidden, isHidden);
    }

    /**
     * Wraps one user's layout and flags in a fresh QNMergeOption and sends it through the same
     * setMergeOption signaling call used for a whole option.
     */
    public void setMergeItemWithFlags(String userId, int x, int y, int z, int width, int height, boolean isHidden, boolean isMuted) {
        if (!isCoreReady()) {
            return ;
        }
        QNMergeOption metaOption = new QNMergeOption();
        metaOption.setUserId(userId);
        metaOption.setX(x);
        metaOption.setY(y);
        metaOption.setZ(z);
        metaOption.setWidth(width);
        metaOption.setHeight(height);
        metaOption.setHidden(isHidden);
        metaOption.setMuted(isMuted);

        signaling.setMergeOption(metaOption);
    }

    public void removeMergeItem(String userId) {
        if (!isCoreReady()) {
            return ;
        }
        signaling.stopMerge(userId);
    }

    /**
     * Uses the audio/video enable flags of the setting captured at initialize. The ICE handlers
     * also call this as a retry after the local connection drops.
     */
    public synchronized void publish() {
        if (!isCoreReady()) {
            return;
        }
        signaling.publish(setting.isAudioEnabled(), setting.isVideoEnabled());
    }

    /**
     * Writes the state field directly rather than through setRoomState, so there is no listener
     * notification, no reconnecting update and no QoS report here.
     */
    public synchronized void unpublish() {
        if (!isCoreReady()) {
            return;
        }
        roomState = QNRoomState.IDLE;
        signaling.unpublish();
    }

    /**
     * Duplicates are detected by asking the peer core whether a connection already exists for this
     * userId.
     */
    public synchronized void subscribe(String userId) {
        if (!isCoreReady()) {
            return;
        }
        if (peerCore.hasConnection(userId)) {
            Logging.e(TAG, "subscribe twice to the same userId : " + userId + ", just ignore it!");
            return;
        }
        signaling.subscribe(userId);
    }

    public synchronized void unsubscribe(String userId) {
        if (!isCoreReady()) {
            return;
        }
        signaling.unsubscribe(userId);
    }

    /**
     * leaving is set before the signaling call so the later stop callbacks see it. IDLE is written
     * without notification, and peer connections are cleared at once; the IDLE notification comes
     * from resetState once both stop callbacks have arrived.
     */
    public synchronized void leaveRoom() {
        if (!isCoreReady()) {
            return;
        }
        this.leaving = true;
        this.roomState = QNRoomState.IDLE;
        signaling.leaveRoom();
        peerCore.clearConnections();
    }

    /**
     * Returns at once if not initialized. initialized is cleared first so concurrent calls fail
     * isCoreReady. Signaling is left and nulled under stateLock, the listener is dropped so no
     * later event reaches the application, and views, EGL and the audio renderer are released
     * asynchronously before the handler looper quits.
     */
    public synchronized void destroy() {
        if (!initialized) {
            return;
        }
        Logging.i(TAG, "destroy +");
        initialized = false;
        synchronized (stateLock) {
            if (signaling != null) {
                signaling.leave(true);
                signaling = null;
            }
        }
        if (roomEventListener != null) {
            roomEventListener = null;
        }

        releaseResources();
        releaseAudioRenderer();
        QosManager.getInstance().flush();
        handler.getLooper().quit();
        Logging.i(TAG, "destroy -");
    }

    public void switchCamera(QNCameraSwitchResultCallback callback) {
        if (!isCoreReady()) {
            return;
        }
        peerCore.switchCamera(callback);
    }

    public boolean isFlashOn() {
        if (!isCoreReady()) {
            return false;
        }
        return peerCore.turnLightOn();
    }

    public boolean isFrontCamera() {
        if (!isCoreReady()) {
            return false;
        }
        return peerCore.turnLightOff();
    }

    /**
     * Routes to the peer core's light on/off calls; the return values are ignored here.
     */
    public void setFlashOn(boolean enable) {
        if (!isCoreReady()) {
            return;
        }
        if (enable) {
            peerCore.turnLightOn();
        } else {
            peerCore.turnLightOff();
        }
    }

    /**
     * Only the local view is mirrored, even when switchWindow has moved the preview into a remote
     * view.
     */
    public void setMirror(boolean mirror) {
        if (!isCoreReady()) {
            return;
        }
        if (localSurfaceView != null) {
            localSurfaceView.setMirror(mirror);
        }
    }

    public void setManualFocus(float clientX, float clientY, int surfaceWidth, int surfaceHeight) {
        if (!isCoreReady()) {
            return;
        }
        peerCore.manualFocus(clientX, clientY, surfaceWidth, surfaceHeight);
        // Each manual focus request is also written to the QoS log.
        QosManager.getInstance().writeLog("manual_focus");
    }

    public void setExposureCompensation(int value) {
        if (!isCoreReady()) {
            return;
        }
        Logging.d(TAG, "setExposureCompensation: " + value);
        peerCore.setExposureCompensation(value);
    }

    /**
     * Returns 0 when not ready, which cannot be told apart from a real bound of 0.
     */
    public int getMinExposureCompensation() {
        if (!isCoreReady()) {
            return 0;
        }
        return peerCore.getMinExposureCompensation();
    }

    public int getMaxExposureCompensation() {
        if (!isCoreReady()) {
            return 0;
        }
        return peerCore.getMaxExposureCompensation();
    }

    public void setZoom(float value) {
        if (!isCoreReady()) {
            return;
        }
        Logging.d(TAG, "setZoom: " + value);
        peerCore.setZoom(value);
    }

    /**
     * Returns null when not ready.
     */
    public List<Float> getZoomRatios() {
        if (!isCoreReady()) {
            return null;
        }
        return peerCore.getZooms();
    }

    /**
     * No readiness check; audioDeviceModule is only assigned in initialize, so this needs
     * initialize to have run.
     */
    public void setSpeakerMuted(boolean muted) {
        audioDeviceModule.setSpeakerMute(muted);
    }

    /**
     * Stores the flag and sends both flags, so signaling always receives the combined audio/video
     * mute state; the flag is reapplied in onRemoteIceState when the publish connection comes up.
     */
    public void setAudioMuted(boolean mute) {
        if (!isCoreReady()) {
            return;
        }

        peerCore.muteAudio(mute);
        this.audioMuted = mute;
        signaling.muteStream(signaling.getUserId(), this.audioMuted, this.videoMuted);
        QosManager.getInstance().reportMuteAudio(mute);
    }

    public void setVideoMuted(boolean mute) {
        if (!isCoreReady()) {
            return;
        }
        this.videoMuted = mute;
        peerCore.muteVideo(this.videoMuted);
        signaling.muteStream(signaling.getUserId(), audioMuted, this.videoMuted);
        QosManager.getInstance().reportMuteVideo(mute);
    }

    /**
     * Toggles the local proxy sink, which affects whichever view currently holds the preview.
     */
    public void setLocalPreviewEnabled(boolean enable) {
        if (!isCoreReady()) {
            return;
        }
        localRenderer.setEnabled(enable);
    }

    /**
     * Beauty follows the preview: if switchWindow has moved the preview into a remote view, the
     * setting goes to that remote view instead of the local one.
     */
    public void setBeauty(QNBeautySetting beauty) {
        if (!isCoreReady()) {
            return;
        }
        VideoSink videoSink = localRenderer.getTarget();
        if (videoSink == null) {
            Logging.w(TAG, "skip setBeauty, because no preview window");
            return;
        }

        if (videoSink == this.localSurfaceView) {
            localSurfaceView.setBeauty(beauty);
        } else {
            ((QNRemoteSurfaceView)videoSink).setBeauty(beauty);
        }
    }

    /**
     * Wraps the application callback in an adapter; passing null removes the callback from the
     * audio module.
     */
    public void setAudioSourceCallback(QNAudioSourceCallback callback) {
        audioDeviceModule.setAudioSourceCallback(callback != null ? new AudioSourceAdapter(callback) : null);
    }

    /**
     * The avSync value is forwarded to QoS as the reporting period even when no connection exists
     * for the user.
     */
    public void setRemoteStreamConfig(String userId, boolean publish, int avSync) {
        if (!isCoreReady()) {
            return;
        }
        RTCPeerConnection connection = peerCore.findConnection(userId);
        if (connection != null) {
            connection.setStatsConfig(publish, avSync);
        }
        QosManager.getInstance().reportPeriod(avSync);
    }

    public void kickOut(String userId) {
        if (!isCoreReady()) {
            return;
        }
        signaling.kickOutUser(userId);
        QosManager.getInstance().writeLog("kickout_user");
    }

    /**
     * Toggles one remote view with the local view. If the preview is in the local view, the
     * preview moves into the given remote view and that remote stream moves into the local view,
     * together with callbacks and beauty. Calling again with the same view swaps them back. If the
     * preview is in a different remote view, only an error is logged.
     */
    public void switchWindow(QNRemoteSurfaceView window) {
        if (!isCoreReady()) {
            return;
        }
        int index = remoteSurfaceViews.indexOf(window);
        if (index == -1) {
            Logging.w(TAG, "cannot find this remote view: " + window + " in added remote window list.");
            return;
        }
        ProxyVideoSink remoteRenderer = remoteRenderers.get(index);
        if (remoteRenderer == null) {
            Logging.e(TAG, "cannot find corresponding renderer of this remote view: " + window);
            return;
        }
        VideoSink videoSink = localRenderer.getTarget();
        if (videoSink == null) {
            Logging.w(TAG, "skip switchWindow, because no preview window");
            return;
        }
        if (videoSink == this.localSurfaceView) {
            // local view ---> remote view
            localRenderer.setTarget((VideoSink)null);
            remoteRenderer.setTarget((VideoSink)null);
            // Captured before being cleared below so they can be moved to the remote window.
            QNLocalVideoCallback localSink = localSurfaceView.getLocalVideoCallback();
            QNBeautySetting beauty = localSurfaceView.getBeautySetting();


            QNRemoteVideoCallback remoteSink = window.getRemoteVideoCallback();
            // The local view now shows the remote stream, so it loses the local callback and
            // beauty and takes over the remote callback.
            localSurfaceView.setLocalVideoCallback(null, false);
            localSurfaceView.setRemoteVideoCallback(remoteSink);
            localSurfaceView.setBeautyEnabled(false);


            // The remote window now shows the preview, so it takes over the local callback and the
            // beauty setting.
            window.setLocalVideoCallback(localSink);
            window.setRemoteVideoCallback(null, false);
            window.setBeautyEnabled(true);
            window.setBeauty(beauty);

            localRenderer.setTarget(window);
            remoteRenderer.setTarget(localSurfaceView);
        } else if (videoSink == window) { // remote view ---> local view
            localRenderer.setTarget((VideoSink)null);
            remoteRenderer.setTarget((VideoSink)null);

            // Any beauty changed while the preview was in the remote window is carried back to the
            // local view.
            QNBeautySetting beauty = ((QNRemoteSurfaceView)videoSink).getBeautySetting();
            localSurfaceView.setBeauty(beauty);

            localSurfaceView.restore();
            window.restore();

            localRenderer.setTarget(localSurfaceView);
            remoteRenderer.setTarget(window);
        } else {
            Logging.e(TAG, "the remote view trying to restore is not the one switched before.");
        }
    }

    /**
     * Shared guard for public calls and callbacks; it is false before initialize, after destroy,
     * or whenever signaling or the peer core has been nulled.
     */
    private boolean isCoreReady() {
        if (!initialized || signaling == null || peerCore == null) {
            Logging.e(TAG, "Error: Something is null! please initialize first!");
            return false;
        }
        return true;
    }

    private EglBase.Context getEglContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Posts startPreview to the main looper, whatever thread the capture callback arrived on.
     */
    private void startPreviewOnMainThread(final QNLocalSurfaceView view) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                peerCore.startPreview();
            }
        });
    }

    /**
     * Proxies are detached first so no frame targets a view being released, and the peer core is
     * released synchronously. Views and then EGL are released on a new thread; EGL comes last
     * because every view was initialised with its context, and the thread quits its own looper
     * after this single task.
     */
    private void releaseResources() {
        // detach before release
        localRenderer.setTarget((VideoSink)null);
        for (ProxyVideoSink rtcRenderer : remoteRenderers) {
            rtcRenderer.setTarget((VideoSink)null);
        }
        remoteRenderers.clear();
        if (peerCore != null) {
            Logging.i(TAG, "stop RTCPeerCore +");
            peerCore.release();
            peerCore = null;
            Logging.i(TAG, "stop RTCPeerCore -");
        }

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        final Handler releaseHandler = new Handler(thread.getLooper());
        releaseHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localSurfaceView != null) {
                    localSurfaceView.release();
                }
                Logging.i(TAG, "stop remote render +");
                for (QNRemoteSurfaceView view : remoteSurfaceViews) {
                    view.release();
                }
                remoteSurfaceViews.clear();
                Logging.i(TAG, "stop remote render -");
                eglBase.release();
                releaseHandler.getLooper().quit();
            }
        });
    }

    /**
     * Registering this instance as route listener makes route changes arrive in
     * onAudioRouteChanged.
     */
    private void initAudioRenderer(Context context) {
        audioRenderer = AudioDeviceManager.create(context, setting);
        audioRenderer.setRouteListener(this);
        audioRenderer.start();
    }

    /**
     * A no-op before initialize or once the release task has nulled the renderer.
     */
    public void setAudioPlayoutEnabled(final boolean enabled) {
        if (audioRenderer != null) {
            audioRenderer.setPlayoutEnabled(enabled);
        }
    }

    public void setAudioRecordEnabled(final boolean enabled) {
        if (audioRenderer != null) {
            audioRenderer.setRecordEnabled(enabled);
        }
    }

    /**
     * The release and the nulling run later on the main thread, so the field stays set until that
     * task runs.
     */
    private void releaseAudioRenderer() {
        if (audioRenderer != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioRenderer.release();
                    audioRenderer = null;
                }
            });
        }
    }

    /**
     * Sets CONNECTED and clears leaving. onJoinedRoom is suppressed while a local connection
     * already exists, so a rejoin with the publish connection still alive only reports the state
     * change.
     */
    private void handleJoinedRoom() {
        setRoomState(QNRoomState.CONNECTED);
        leaving = false;
        if (roomEventListener != null && !peerCore.hasConnection(signaling.getUserId())) {
            roomEventListener.onJoinedRoom();
        }
    }

    /**
     * Every notified state change goes through here: it updates the reconnecting flag, calls the
     * listener, and reports the state's ordinal to QoS.
     */
    private void setRoomState(QNRoomState state) {
        roomState = state;
        reconnecting = (state == QNRoomState.RECONNECTING);

        if (roomEventListener != null) {
            roomEventListener.onStateChanged(roomState);
        }

        QosManager.getInstance().reportRoomState(state.ordinal());
    }

    /**
     * Points the renderer at the view and reports time to first frame. Nothing is reported if no
     * start time was recorded for the stream. The end time is the ICE time if one is known,
     * otherwise the current time; for example, a start of 1000 with no ICE time and a first frame
     * at 1450 reports 1000 and 1450.
     */
    private void setRenderTarget(ProxyVideoSink remoteRenderer,
                                 final QNRemoteSurfaceView surfaceView, final RTCStreamInfo info) {
        if (!isCoreReady()) {
            return;
        }
        Logging.i(TAG, "setRenderTarget: streamid = " + info.streamId);
        remoteRenderer.setTarget(surfaceView);
        remoteRenderer.setFirstFrameListener(new FirstFrameListener() {
            @Override
            public void onFirstFrameRendered() {
                Logging.i(TAG, "first frame rendering, remote userid = " + info.userId);
                if (!iceStartTimes.containsKey(info.streamId)) {
                    return ;
                }

                long iceEndMs = 0, iceStartMs = 0;
                if (!iceEndTimes.containsKey(info.streamId)) {
                    iceEndTimes.put(info.streamId, System.currentTimeMillis());
                }
                try {
                    iceStartMs = iceStartTimes.get(info.streamId);
                    iceEndMs = iceEndTimes.get(info.streamId);
                } catch (Exception e) {
                    Logging.e(TAG, "Can't find iceStartMs or iceEndMs for streamId : " + info.streamId);
                }
                QosManager.getInstance().reportFirstPlay(info.userId, info.streamId, info.connectionId,
                        PeerConnection.IceConnectionState.CONNECTED.ordinal(), iceStartMs, iceEndMs);
            }
        });
    }

    /**
     * Compares the connection's user id with the signaling user id under stateLock; the result is
     * false once destroy has nulled signaling.
     */
    private boolean isLocalPeer(RTCPeerConnection peerConnection) {
        boolean isLocal = false;
        synchronized (stateLock) {
            if (signaling != null && peerConnection.getUserId() == signaling.getUserId()) {
                isLocal = true;
            }
        }
        return isLocal;
    }

    private void onIceConnected(RTCPeerConnection peerConnection) {
        if (!isCoreReady()) {
            return;
        }
        Logging.d(TAG, "ICE connected, user = " + peerConnection.getUserId());
    }

    /**
     * Handles ICE DISCONNECTED (isFailure false) and FAILED (true); only failures are reported to
     * QoS with code 20200. The connection is closed unless leaving, since leaveRoom has already
     * cleared it then. A local connection outside IDLE is published again; anything else is
     * treated as a subscription, so its view is detached and signaling marks it unsubscribed.
     */
    private void handleIceState(RTCPeerConnection peerConnection, boolean isFailure) {
        if (!isCoreReady()) {
            return;
        }
        String userId = peerConnection.getUserId();
        if (isFailure) {
            String error = "ICE connection failed, userid = " + userId;
            Logging.e(TAG, error);
            QosManager.getInstance().reportError(20200, error);
        }

        if (!leaving) {
            closePeerConnection(userId);
        }

        if (isLocalPeer(peerConnection) && roomState != QNRoomState.IDLE) {
            publish();
        } else {
            detachRemoteView(userId);
            synchronized (stateLock) {
                if (signaling != null) {
                    signaling.setSubscribed(userId, false);
                }
            }
            Logging.i(TAG, "this is a subscribed stream, doesn't have to deal with it here.");
        }
    }

    /**
     * Only remote connections produce onRemoteStreamRemoved.
     */
    private void handleRemoteStreamRemoved(RTCPeerConnection peerConnection) {
        if (!isCoreReady()) {
            return;
        }
        if (roomEventListener != null && !isLocalPeer(peerConnection)) {
            roomEventListener.onRemoteStreamRemoved(peerConnection.getUserId());
        }
    }

    /**
     * The tag holds the user id set in onRemoteStreamAdded. If the matching view currently holds
     * the preview it is switched back first, and the search stops at the first match.
     */
    private void detachRemoteView(String userId) {
        VideoSink videoSink = localRenderer.getTarget();
        for (QNRemoteSurfaceView view : remoteSurfaceViews) {
            if (view.getTag() != null && view.getTag().toString().equals(userId)) {
                if (videoSink == view) {
                    switchWindow(view);
                }
                view.setTag(null);
                break;
            }
        }
    }

    /**
     * Looks the connection up by user id but removes it by the connection's own id.
     */
    private void closePeerConnection(String userId) {
        if (!isCoreReady()) {
            return;
        }
        RTCPeerConnection pc = peerCore.findConnection(userId);
        if (pc != null) {
            Logging.d(TAG, "close peerconnection: userid = " + userId);
            peerCore.removeConnection(pc.getId());
        }
    }

    /**
     * Clears both leave flags and sends the final IDLE notification.
     */
    private void resetState() {
        subscribeReady = false;
        publishReady = false;
        setRoomState(QNRoomState.IDLE);
    }

    @Override
    public void onStartPreview() {
        startPreviewOnMainThread(localSurfaceView);
    }

    @Override
    public void onCaptureReady() {
        // The listener is called on the handler thread, not the capture thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (roomEventListener != null) {
                    roomEventListener.onCameraCaptureReady();
                }
            }
        });
    }

    @Override
    public void onLocalDescription(SessionDescription localSdp, RTCPeerConnection peerConnection) {
        if (!isCoreReady()) {
            return;
        }
        // The local SDP is sent as an offer addressed by the connection's user id.
        signaling.sendOffer(peerConnection.getUserId(), localSdp);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, RTCPeerConnection peerConnection) {
        if (!isCoreReady()) {
            return;
        }
        signaling.sendCandidate(peerConnection.getUserId(), candidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates, RTCPeerConnection peerConnection) { }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState state, final RTCPeerConnection peer) {
        if (!isCoreReady()) {
            return;
        }
        // ICE changes are handled on the handler thread, in the order they were posted. CLOSED
        // maps to stream removal; other states are only logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "IceConnectionState: " + state + ", id = " + peer.getId()
                        + ", user = " + peer.getUserId());
                switch (state) {
                    case CONNECTED:
                        onIceConnected(peer);
                        break;
                    case DISCONNECTED:
                        handleIceState(peer, false);
                        break;
                    case FAILED:
                        handleIceState(peer, true);
                        break;
                    case CLOSED:
                        handleRemoteStreamRemoved(peer);
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onCaptureStopped() { }

    /**
     * Finds the stream info by matching user id (first match). Video-less streams only notify the
     * listener. Audio callbacks attach to the first audio track. The view returned by the listener
     * must have been added through addRemoteWindow, because its renderer is found by index in the
     * parallel list. The tag lets detachRemoteView find the view later.
     */
    @Override
    public void onRemoteStreamAdded(MediaStream stream, RTCPeerConnection peer) {
        Logging.i(TAG, "onRemoteStreamAdded from RTCPeerConnection: " + peer.getId());

        if (!isCoreReady()) {
            return;
        }

        if (isLocalPeer(peer)) {
            return;
        }

        RTCStreamInfo remoteStreamInfo = null;
        for (RTCStreamInfo info : signaling.getStreams()) {
            if (info.userId.equals(peer.getUserId())) {
                remoteStreamInfo = info;
                break;
            }
        }

        if (remoteStreamInfo == null) {
            Logging.d(TAG, "no RTCStreamInfo !!!");
            return;
        }

        final RTCStreamInfo info = remoteStreamInfo;

        final String userId = peer.getUserId();
        // Returns before the audio sink step, so remote audio callbacks are attached only for
        // streams that also carry video.
        if (stream.videoTracks.size() == 0) {
            Logging.d(TAG, "no video track: user = " + userId);
            if (roomEventListener != null) {
                roomEventListener.onRemoteStreamAdded(peer.getUserId(), info.hasAudio, info.hasVideo,
                        info.audioMuted, info.videoMuted);
            }
            return;
        }

        // add audio renderer
        if (stream.audioTracks.size() > 0 && remoteAudioCallbacks.containsKey(userId)) {
            QNRemoteAudioCallback callback = remoteAudioCallbacks.get(userId);
            if (callback != null) {
                stream.audioTracks.get(0).addSink(new RemoteAudioSink(userId, callback));
            }
        }

        // Without a listener there is no view to render into, so video is not attached.
        if (roomEventListener == null) {
            return;
        }

        // notify surface
        final QNRemoteSurfaceView surfaceView = roomEventListener.onRemoteStreamAdded(
                peer.getUserId(), info.hasAudio, info.hasVideo, info.audioMuted, info.videoMuted);
        if (surfaceView == null) {
            Logging.d(TAG, "surface view is null !!!");
            return;
        }


        // set remote render
        int index = remoteSurfaceViews.indexOf(surfaceView);
        ProxyVideoSink remoteRenderer =
                remoteRenderers.get(index);
        // remote video callback
        stream.videoTracks.get(0).addSink(remoteRenderer);
        setRenderTarget(remoteRenderer, surfaceView, info);
        surfaceView.setTag(peer.getUserId());
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, RTCPeerConnection peer) {
        Logging.i(TAG, "onRemoteStreamRemoved from RTCPeerConnection: " + peer.getId());
    }

    /**
     * The user and connection ids are appended when known, and the result is reported to QoS with
     * code 20300.
     */
    @Override
    public void onPeerConnectionError(String error, RTCPeerConnection peerConnection) {
        if (peerConnection != null) {
            error += ", userId = " + peerConnection.getUserId() + ", id = " + peerConnection.getId();
        }
        Logging.e(TAG, "onPeerConnectionError(). " + error);
        QosManager.getInstance().reportError(20300, error);
    }

    @Override
    public void onStatisticsReport(QNStatisticsReport statistics, RTCPeerConnection peerConnection) {
        if (!isCoreReady()) {
            return;
        }
        if (statistics == null) {
            return;
        }
        // The listener receives only statistics from the local connection, while QoS receives
        // every report.
        if (roomEventListener != null && peerConnection.isLocal()) { // report local statistics report only
            roomEventListener.onStatisticsUpdated(statistics);
        }
        QosManager.getInstance().reportStatistics(statistics, peerConnection, signaling.getUserId());
    }

    @Override
    public void onSubscribeStopped() {
        // Counted only during a leave; outside a leave, stop events change nothing.
        if (leaving) {
            subscribeReady = true;
            if (publishReady) {
                resetState();
            }
        }
    }

    @Override
    public void onRoomJoined() {
        handleJoinedRoom();
    }

    /**
     * Skips if the local connection exists, records the offer start time, and creates an offer for
     * the local user with an empty stream id in the peer id. The true flag here and false in
     * onReadyToSubscribe tell the publishing connection apart from subscribing ones.
     */
    @Override
    public void onReadyToPublish(String userId) {
        if (peerCore.hasConnection(signaling.getUserId())) {
            Logging.i(TAG, "stream has already existed.");
            return;
        }
        iceStartTimes.put(userId, System.currentTimeMillis());
        peerCore.createOffer(signaling.getUserId(), PeerIdUtils.buildPeerId(userId, ""),
                true, setting.isAudioEnabled(), setting.isVideoEnabled());
    }

    @Override
    public void onReadyToSubscribe(final String userId, final String streamId) {
        // The peer id built from user and stream id matches the one onRemoteAnswer and
        // onRemoteCandidate build, so later answers and candidates reach this connection.
        if (signaling != null) {
            RTCStreamInfo streamInfo = signaling.getStream(userId);
            String clientId = streamInfo.userId;
            boolean audio = streamInfo.hasAudio;
            boolean video = streamInfo.hasVideo;

            if (peerCore.hasConnection(clientId)) {
                Logging.i(TAG, "stream has already existed.");
                return;
            }
            iceStartTimes.put(userId, System.currentTimeMillis());
            peerCore.createOffer(clientId, PeerIdUtils.buildPeerId(userId, streamId),
                    false, audio, video);
        }
    }

    @Override
    public void onRemotePublished(String userId, String streamInfo, boolean isRemoteAudioMuted,
                  boolean isRemoteVideoMuted) {
        if (roomEventListener != null) {
            roomEventListener.onRemotePublished(userId, isRemoteAudioMuted, isRemoteVideoMuted);
        }
    }

    @Override
    public void onRemoteAnswer(String userId, String streamId, SessionDescription remoteSdp) {
        // Answers reach the right connection by rebuilding the same peer id used when the offer
        // was created.
        peerCore.processAnswer(remoteSdp, PeerIdUtils.buildPeerId(userId, streamId));
    }

    @Override
    public void onRemoteCandidate(String userId, String streamId, IceCandidate candidate) {
        // Candidates are dropped once destroy has nulled the peer core.
        if (peerCore == null) {
            Logging.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }
        peerCore.addIceCandidate(candidate, PeerIdUtils.buildPeerId(userId, streamId));
    }

    /**
     * Server-side ICE result for one connection. It is ignored while reconnecting or when an id is
     * empty. On success the local user gets its mute flags reapplied and device config reported,
     * and the listener hears published or subscribed. On failure the connection is closed and
     * retried with publish for the local user or subscribe for a remote user; because the
     * connection was just closed, subscribe's duplicate check lets the retry through.
     */
    @Override
    public void onRemoteIceState(final String retUserId, final String streamId, final String pcId,
                  final boolean isConnected) {
        Logging.i(TAG, "remote ice state: userId = " + retUserId + ", streamId = " + streamId
                + ", connId = " + pcId + ", isConnected = " + isConnected);
        if (!isCoreReady()) {
            return;
        }
        if (reconnecting) {
            return;
        }
        if (TextUtils.isEmpty(retUserId)) {
            Logging.e(TAG, "userId is null!");
            return;
        }
        if (TextUtils.isEmpty(streamId)) {
            Logging.e(TAG, "streamId is null!");
            return;
        }

        boolean isLocaluserID = retUserId.equals(signaling.getUserId());

        // stats
        long mIceStartMs = 0, mIceEndMs = 0;
        // The end time is stamped before the lookup, so the end value below is always present.
        iceEndTimes.put(streamId, System.currentTimeMillis());
        try {
            mIceStartMs = iceStartTimes.get(streamId);
            mIceEndMs = iceEndTimes.get(streamId);
        } catch (Exception e) {
            Logging.e(TAG, "Can't find iceStartMs for streamId : " + streamId);
        }

        if (isConnected) {
            if (isLocaluserID) {
                peerCore.muteAudio(audioMuted);
                peerCore.muteVideo(videoMuted);
                signaling.muteStream(retUserId, audioMuted, videoMuted);
                QosManager.getInstance().reportDeviceConfig(streamId,
                        PeerConnection.IceConnectionState.CONNECTED.ordinal(), mIceStartMs,
                        iceEndTimes.get(streamId), setting);
            }

            if (roomEventListener != null) {
                if (isLocaluserID) {
                    roomEventListener.onLocalPublished();
                } else {
                    roomEventListener.onSubscribed(retUserId);
                }
            }

        } else {
            // Closed before retrying, so the new offer is not skipped by the existing-connection
            // checks.
            closePeerConnection(retUserId);
            int errorType = PeerConnection.IceConnectionState.DISCONNECTED.ordinal();
            if (isLocaluserID) {
                publish();
                QosManager.getInstance().reportDeviceConfig(streamId, errorType, mIceStartMs,
                        mIceEndMs, setting);
            } else {
                subscribe(retUserId);
                QosManager.getInstance().reportFirstPlay(retUserId, streamId, pcId,
                        errorType, mIceStartMs, mIceEndMs);
            }
        }
    }

    @Override
    public void onRemoteUserJoined(String userId) {
        if (roomEventListener != null) {
            roomEventListener.onRemoteUserJoined(userId);
        }
    }

    @Override
    public void onRemoteUserLeft(String userId) {
        // The view is detached before the connection closes, so a preview swapped into it is first
        // moved back to the local view.
        detachRemoteView(userId);
        closePeerConnection(userId);
        if (roomEventListener != null) {
            roomEventListener.onRemoteUserLeaved(userId);
        }
    }

    @Override
    public void onRemoteUnpublished(String userId) {
        detachRemoteView(userId);
        closePeerConnection(userId);
        if (roomEventListener != null) {
            roomEventListener.onRemoteUnpublished(userId);
        }
    }

    @Override
    public void onRemoteMute(String userId, boolean muteAudio, boolean muteVideo) {
        if (roomEventListener != null) {
            roomEventListener.onRemoteMute(userId, muteAudio, muteVideo);
        }
    }

    @Override
    public void onKickedOut(String userId) {
        if (roomEventListener != null) {
            roomEventListener.onUserKickedOut(userId);
        }
    }

    @Override
    public void onReconnecting() {
        // RECONNECTING also sets the reconnecting flag, which silences onRemoteIceState until
        // another state is set.
        setRoomState(QNRoomState.RECONNECTING);
        if (roomEventListener != null) {
            roomEventListener.onStateChanged(QNRoomState.RECONNECTING);
        }
    }

    @Override
    public void onMergeJobCreated(String mergeStreamID) {
        if (roomEventListener != null) {
            roomEventListener.onCreateMergeJobSuccess(mergeStreamID);
        }
    }

    @Override
    public void onError(int errorCode, String description) {
        if (roomEventListener != null) {
            roomEventListener.onError(errorCode, description);
        }
        // Every signaling error is reported to QoS, whether or not a listener is set.
        QosManager.getInstance().reportError(errorCode, description);
    }

    @Override
    public void onPublishStopped() {
        if (leaving) {
            publishReady = true;
            if (subscribeReady) {
                resetState();
            }
        }
    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice device) {
        if (roomEventListener != null) {
            roomEventListener.onAudioRouteChanged(device);
        }
    }

    /**
     * No readiness check; this needs a live peer core, which exists only from initialize until
     * destroy.
     */
    public void inputVideoFrame(byte[] frame, int width, int height, int rotation, long timestamp) {
        peerCore.pushVideoFrame(frame, width, height, rotation, timestamp);
    }

    /**
     * Feeds the audio module directly; it is meant for external audio input, which initialize
     * enables from the setting.
     */
    public void inputAudioFrame(byte[] buffer) {
        audioDeviceModule.inputExternalAudioFrame(buffer);
    }

    /**
     * Adapts the application's audio source callback to the audio module's callback interface,
     * passing buffer, size and timestamp through unchanged.
     */
    private class AudioSourceAdapter implements JavaAudioDeviceModule.AudioSourceCallback {

        QNAudioSourceCallback callback;

        AudioSourceAdapter(QNAudioSourceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAudioSourceAvailable(ByteBuffer buffer, int dataSize, long timestamp) {
            if (callback != null) {
                callback.onAudioSourceAvailable(buffer, dataSize, timestamp);
            }
        }
    }
}

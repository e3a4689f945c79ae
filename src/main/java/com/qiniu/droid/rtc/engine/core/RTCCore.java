/*
 * Wraps one WebRTC PeerConnectionFactory together with a media manager and a connection manager,
 * and runs setup, offer/answer handling, preview start and teardown as tasks on a private
 * HandlerThread, in the order they were posted. initialize must be called first: the factory and
 * both managers are only created inside its posted task, and listener.onInitialized signals that
 * they exist. createOffer posts a CreateOfferTask that finds or creates the connection, creates an
 * offer, rewrites its SDP, sets it as the local description and reports it through the listener.
 * processAnswer posts a ProcessAnswerTask that sets the remote description and then flushes
 * pending candidates. release posts a teardown that quits the thread's looper.
 */
package com.qiniu.droid.rtc.engine.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.camera.CaptureStateListener;
import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.audio.AudioDeviceModule;

public class RTCCore {
    private static final String TAG = "RTCCore";
    /**
     * Static, so it is shared by every instance; it keeps factory creation and disposal from
     * interleaving, because PeerConnectionFactory.initialize and the tracer shutdown are
     * process-wide static calls.
     */
    private static Object factoryLock = new Object();
    /**
     * Static and shared by all instances, but null until the first RTCCore is constructed, so
     * addIceServer must not be called before that.
     */
    private static LinkedList<PeerConnection.IceServer> iceServers;

    private CaptureStateListener sessionCallback;
    private MediaManagerCore mediaManager;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Stays null and is handed to builder.setOptions as is.
     */
    private PeerConnectionFactory.Options factoryOptions = null;

    private ConnectionManager connectionManager;

    private EglBase.Context eglContext;
    private Context context;
    private LocalVideoRenderer localRenderer;
    private Handler workHandler;
    private boolean initialized = false;
    private RTCPeerListener listener;
    private QNRTCSetting setting;

    public RTCCore(Context context, QNRTCSetting setting, LocalVideoRenderer localRenderer, RTCPeerListener listener, CaptureStateListener sessionCallback) {
        this.context = context;
        this.localRenderer = localRenderer;
        this.listener = listener;
        this.sessionCallback = sessionCallback;
        this.setting = setting;
        // Each construction replaces the shared list, so servers added before a later RTCCore is
        // built are dropped.
        iceServers = new LinkedList<>();
        // Every posted task runs on this one thread in post order, so work posted after initialize
        // sees the managers that initialize created.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Synchronized only around the post; the setup itself runs later. Until onInitialized fires,
     * mediaManager and connectionManager are null, and methods that use them directly, such as
     * switchCamera or muteAudio, would fail.
     */
    public synchronized void initialize(final EglBase.Context eglContext, final AudioDeviceModule audioDeviceModule) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RTCCore.this.eglContext = eglContext;
                // The factory is created before the managers because both managers are built from
                // it.
                createPeerConnectionFactory(context, audioDeviceModule);
                connectionManager = new ConnectionManager(setting, peerConnectionFactory);
                mediaManager = new MediaManagerCore(context, setting, peerConnectionFactory);
                mediaManager.setCaptureStateListener(sessionCallback);
                initialized = true;
                listener.onInitialized();
                Logging.i(TAG, "RTCCore initialized!");
            }
        });
    }

    /**
     * If a connection with this id already exists it is returned unchanged, so a second call for
     * the same id neither creates a connection nor adds the local stream again.
     */
    public RTCPeerConnection createConnection(String connectionId, boolean createOfferer, boolean audio, boolean video) {
        if (connectionId == null) {
            Logging.e(TAG, "error: connection id is null!");
            return null;
        }

        // Constraints are set only while no local stream exists, so later calls with different
        // audio or video flags leave them unchanged once a stream has been created.
        if (mediaManager.getMediaStream() == null) {
            mediaManager.initConstraints(audio, video);
        }

        // Only the offering side creates a local stream here; a connection created with
        // createOfferer false carries no local stream.
        if (createOfferer) {
            prepareLocalMedia();
        }

        RTCPeerConnection connection = connectionManager.getConnection(connectionId);
        if (connection == null) {
            connection = connectionManager.createConnection(iceServers, mediaManager.getVideoConstraints(), connectionId);
            if (connection != null) {
                connection.setListener(this.listener);
                //如果生成offer的connection，并且有本地流，则将本地流加入connection
                if (createOfferer && mediaManager.getMediaStream() != null) {
                    connection.addStream(mediaManager.getMediaStream());
                }
            }
        }
        return connection;
    }

    /**
     * Scans every connection instead of calling getConnection, and returns null when
     * connectionManager is null, before initialize completes or after release. A connection whose
     * id is null never matches.
     */
    public RTCPeerConnection findConnection(String connectionId) {
        if (this.connectionManager == null) {
            return null;
        }
        Collection<RTCPeerConnection> connections = connectionManager.getConnections();
        if (connections != null) {
            for (RTCPeerConnection conn : connections) {
                if (conn != null && conn.getId() != null && conn.getId().equals(connectionId)) {
                    return conn;
                }
            }
        }
        return null;
    }

    public boolean hasConnection(String connectionId) {
        RTCPeerConnection connection = findConnection(connectionId);
        return connection != null;
    }

    /**
     * Returns at once; the outcome arrives later through listener.onLocalDescriptionSet or
     * listener.onSdpError.
     */
    public void createOffer(String streamId, String connectionId, boolean createLocalMedia,
                            boolean hasAudio, boolean hasVideo) {
        workHandler.post(new CreateOfferTask(streamId, connectionId, createLocalMedia, hasAudio, hasVideo));
    }

    public void processAnswer(final SessionDescription description, String connectionId) {
        workHandler.post(new ProcessAnswerTask(description, connectionId));
    }

    /**
     * Runs on the caller's thread rather than the work thread; a candidate for an unknown id is
     * silently dropped.
     */
    public void addIceCandidate(IceCandidate candidate, String connectionId) {
        RTCPeerConnection connection = connectionManager.getConnection(connectionId);
        if (connection != null) {
            connection.addCandidate(candidate);
        }
    }

    /**
     * The true result only means the preview task was queued, not that capture started; it returns
     * false while initialization is still pending.
     */
    public boolean startPreview() {
        if (this.mediaManager != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    doStartPreview();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public void switchCamera(QNCameraSwitchResultCallback cameraSwitchCallback) {
        mediaManager.switchCamera(cameraSwitchCallback);
    }

    public boolean turnLightOn() {
        return mediaManager.turnLightOn();
    }

    public boolean turnLightOff() {
        return mediaManager.turnLightOff();
    }

    public void manualFocus(float fx, float fy, int width, int height) {
        mediaManager.manualFocus(fx, fy, width, height);
    }

    public void setExposureCompensation(int value) {
        mediaManager.setExposureCompensation(value);
    }

    public int getMaxExposureCompensation() {
        return mediaManager.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return mediaManager.getMinExposureCompensation();
    }

    public void setZoom(float value) {
        mediaManager.setZoom(value);
    }

    public List<Float> getZooms() {
        return mediaManager.getZooms();
    }

    public synchronized void removeConnection(String connectionId) {
        if (connectionManager.getConnection(connectionId) != null) {
            connectionManager.removeConnection(connectionId);
        }
    }

    public void setMirror(boolean status) {
        mediaManager.setMirror(status);
    }

    public void muteVideo(boolean status) {
        mediaManager.muteVideo(status);
    }

    public void muteAudio(boolean status) {
        mediaManager.muteAudio(status);
    }

    /**
     * Being posted, this runs after any offers or answers already queued. It also empties the
     * shared ICE server list, so servers must be added again before new connections are made.
     */
    public synchronized void clearConnections() {
        if (connectionManager != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectionManager.closeAllConnections();
                    iceServers.clear();
                    listener.onConnectionsCleared();
                }
            });
        }
    }

    /**
     * The teardown runs asynchronously. Once it has run, the managers and the factory are null, so
     * later direct calls that use them fail.
     */
    public synchronized void release() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (factoryLock) {
                    Logging.i(TAG, "RTCCore closing...");
                    // Quitting first drops any tasks still queued behind this one, including SDP
                    // callbacks posted later; the current task still runs to its end.
                    workHandler.getLooper().quit();
                    connectionManager.closeAllConnections();
                    mediaManager.release();
                    peerConnectionFactory.dispose();
                    connectionManager = null;
                    mediaManager = null;
                    peerConnectionFactory = null;
                    PeerConnectionFactory.stopInternalTracingCapture();
                    PeerConnectionFactory.shutdownInternalTracer();
                    Logging.i(TAG, "RTCCore closed");
                }
            }
        });
    }

    public void pushVideoFrame(byte[] data, int width, int height, int channel, long textureId) {
        mediaManager.pushVideoFrame(data, width, height, channel, textureId);
    }

    /**
     * Servers added here are used by every connection created afterwards, in any instance.
     */
    public static void addIceServer(String url) {
        iceServers.add(new PeerConnection.IceServer(url));
    }

    /**
     * Runs on the work thread and uses the eglContext stored during initialize, so the preview
     * renders with that context.
     */
    private boolean doStartPreview() {
        if (mediaManager != null) {
            mediaManager.openVideoSource(eglContext, localRenderer);
            mediaManager.postStartVideoCapture();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when it actually created a new stream; an existing stream is kept.
     */
    private boolean prepareLocalMedia() {
        if (mediaManager != null && mediaManager.getMediaStream() == null) {
            mediaManager.createMediaStream();
            return true;
        }
        return false;
    }

    private void createPeerConnectionFactory(Context context, AudioDeviceModule adm) {
        synchronized (factoryLock) {
            Logging.i(TAG, "Peer connection factory creating...");
            // Each field trial is written as "Name/Group/" and the trials are simply concatenated.
            // With maintain-resolution on, the string becomes
            // "VideoFrameEmit/Enabled/WebRTC-Video-MaintainResolutionDegradation/Enabled/".
            String fieldTrials = "";
            fieldTrials += "VideoFrameEmit/Enabled/";
            if (setting.isMaintainResolution()) {
                fieldTrials += "WebRTC-Video-MaintainResolutionDegradation/Enabled/";
            }
            // Static, process-wide initialization, done under factoryLock like the disposal in
            // release.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).setEnableInternalTracer(false).setFieldTrials(fieldTrials).createInitializationOptions());
            PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
            //只有开启硬编/硬解码才设置硬编硬解码codec
            if (setting.isHWCodecEnabled()) {
                builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext));
                builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, false, false));
            }
            // The audio device module passed to initialize is handed to the factory.
            builder.setAudioDeviceModule(adm);
            builder.setOptions(factoryOptions);
            peerConnectionFactory = builder.createPeerConnectionFactory();

            Logging.i(TAG, "Peer connection factory created.");
            // Maps the log level by ordinal, so the two enums must line up position by position;
            // an ordinal beyond Logging.Severity's range would throw.
            Logging.enableLogToDebugOutput(Logging.Severity.values()[QNRTCEnv.getLogLevel().ordinal()]);
        }
    }


    /**
     * One object serves as both the queued job and the SDP observer for createOffer and
     * setLocalDescription, so the onCreate callbacks belong to the offer and the onSet callbacks
     * to the local description.
     */
    private class CreateOfferTask implements Runnable, SdpObserver {
        private SessionDescription localDescription;
        private String connectionId;
        private String streamId;
        private boolean createIfAbsent;
        private boolean videoEnabled;
        private boolean audioEnabled;
        private RTCPeerConnection connection;

        private CreateOfferTask(String streamId, String connectionId, boolean createLocalMedia, boolean hasAudioEnableOption, boolean hasVideoEnableOption) {
            this.connectionId = connectionId;
            this.streamId = streamId;
            this.createIfAbsent = createLocalMedia;
            this.audioEnabled = hasAudioEnableOption;
            this.videoEnabled = hasVideoEnableOption;
        }

        @Override
        public void run() {
            // createIfAbsent is passed as createOfferer, so it decides whether a local stream is
            // created and attached.
            connection = createConnection(connectionId, createIfAbsent, audioEnabled, videoEnabled);
            if (connection != null) {
                connection.setStreamId(streamId);
                connection.createOffer(this, mediaManager.createSdpConstraints(audioEnabled, videoEnabled));
            }
        }

        @Override
        public void onCreateSuccess(SessionDescription description) {
            // Each task is expected to produce exactly one offer.
            assert localDescription == null;
            String desc = description.description;
            // H264 is preferred only when video is enabled in the setting.
            if (setting.isVideoEnabled()) {
                desc = RTCPeerConnection.preferCodec(desc, "H264", false);
            }

            // A positive max bitrate is written into the SDP; zero or a negative value leaves the
            // description unchanged.
            if (setting.getMaxBitrate() > 0) {
                desc = RTCPeerConnection.setSdpBandwidth(desc, setting.getMaxBitrate());
            }

            // The rewritten description is kept in a field so onSetSuccess can report what was
            // actually applied, not the raw offer.
            final SessionDescription sdp = localDescription = new SessionDescription(description.type, desc);
            // The description is applied from the work thread, in order with the other queued
            // tasks.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connection == null) return;

                    if (connection.getPeerConnection() != null) {
                        Logging.i(TAG, "Set local SDP from " + sdp.type);
                        connection.getPeerConnection().setLocalDescription(CreateOfferTask.this, sdp);
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connection == null) return;

                    if (connection.getPeerConnection() != null) {
                        Logging.i(TAG, "Local SDP set succesfully");
                        if (listener != null) {
                            listener.onLocalDescriptionSet(localDescription, connection);
                        }
                    }
                }
            });
        }

        /**
         * Failures are not posted and reach the listener on whatever thread the SDP callback runs
         * on.
         */
        @Override
        public void onCreateFailure(String s) {
            if (listener != null) {
                listener.onSdpError(s, connection);
            }
        }

        @Override
        public void onSetFailure(String s) {
            if (listener != null) {
                listener.onSdpError(s, connection);
            }
        }
    }

    /**
     * Used only as the observer for setRemoteDescription, so its two create callbacks do nothing.
     */
    private class ProcessAnswerTask implements Runnable, SdpObserver {
        private String connectionId;
        private SessionDescription sessionDescription;
        private RTCPeerConnection connection;

        public ProcessAnswerTask(SessionDescription sessionDescription, String connectionId) {
            this.connectionId = connectionId;
            this.sessionDescription = sessionDescription;
        }

        @Override
        public void run() {
            // The lookup happens when the task runs, so an answer that arrives after its
            // connection was removed is logged and dropped.
            connection = connectionManager.getConnection(connectionId);
            if (connection != null) {
                connection.setRemoteDescription(this, this.sessionDescription);
            } else {
                Logging.e(TAG, "ProcessAnswerTask(). Connection for id " + connectionId + " cannot be found!");
            }
        }

        @Override
        public void onSetSuccess() {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connection == null) return;

                    Logging.i(TAG, "Remote SDP set successfully");
                    // Runs only after the remote description has been set successfully.
                    connection.flushPendingCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(String s) {
        }

        /**
         * The connection passed to the listener is the one found in run.
         */
        @Override
        public void onSetFailure(String s) {
            if (listener != null) {
                listener.onSdpError(s, connection);
            }
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }
    }
}

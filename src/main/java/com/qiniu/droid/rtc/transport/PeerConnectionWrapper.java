/*
 * Wraps a WebRTC PeerConnection with its own handler thread, a signaling listener, a once-a-second
 * stats poller and SDP bitrate rewriting, while subclasses supply the track types, offer and
 * answer building, resource release, recovery and republish. The SDP steps and sendSignal turn
 * asynchronous callbacks into blocking calls through a CountDownLatch and a Result holding either
 * a value or an error, so they belong on a worker thread. ICE state changes map onto
 * ConnectionState: DISCONNECTED posts an ICE restart, and FAILED clears the session id and posts a
 * reconnect, unless recovery is suspended. Signaling recovery drives the same choice through
 * tryAutoReconnect. close4 stops the poller, unregisters from signaling, drains the handler, quits
 * its looper, releases subclass resources and disposes the connection.
 */
package com.qiniu.droid.rtc.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.qos.QosTraceUploader;
import com.qiniu.droid.rtc.room.LocalTrackInfo;
import com.qiniu.droid.rtc.room.RenderableTrackInfo;
import com.qiniu.droid.rtc.room.TrackConsumer;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.RtcSession;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Acts as both the signaling listener, registered in the constructor for the types from
 * getTracks(), and the observer of every peer connection built by createPeerConnection2.
 */
public abstract class PeerConnectionWrapper implements NotifyListener, PeerConnection.Observer {
    final PeerConnectionFactory factory;
    /**
     * Random non-negative number as text; it names the handler thread and tags every trace event
     * so events from different wrappers can be told apart.
     */
    private final String localId;
    final RtcSession signaling;
    /**
     * Remote SDP, checked for the codecs it contains.
     */
    private String remoteSdp;
    /**
     * Read only inside createPeerConnection2, so a change takes effect on the next connection that
     * is built, not on the current one.
     */
    QNRTCSetting.TransportPolicy transportPolicy = QNRTCSetting.TransportPolicy.FORCE_UDP;
    /**
     * Null until createPeerConnection2 succeeds; each call disposes the previous instance.
     * requestStats and the SDP helpers dereference it without a check, so they need a created
     * connection.
     */
    PeerConnection peerConnection;
    /**
     * whether per-track statistics are delivered to the callback
     */
    private volatile boolean statsEnabled;
    private StatsConfig statsConfig;
    /**
     * Posted once by the constructor and then reposts itself every 1000 ms until the wrapper is
     * closed or destroy5 removes it.
     */
    private StatsPoller statsPollTask;
    /**
     * Backed by a dedicated HandlerThread, so recovery, error dispatch and ticks run one at a time
     * in posting order.
     */
    final Handler handler;
    final EventCallback callback;
    Listener listener;
    /**
     * Null or empty means no session; this decides whether recovery restarts ICE or republishes
     * from scratch.
     */
    private String sessionId;
    private volatile boolean closed;
    private volatile ConnectionState connectionState;
    /**
     * While true, connection state changes are still recorded but schedule no recovery;
     * handleRestartIce2 sets it around its renegotiation.
     */
    private volatile boolean suspended;
    private String logTag;
    QosTraceUploader eventLogger;

    // BWE
    private QNRTCSetting.BWEPolicy bwePolicy = QNRTCSetting.BWEPolicy.TCC;
    /**
     * A value of -1 means unset; applyBandwidthLimit leaves the SDP alone unless all three
     * bitrates are positive.
     */
    private long totalBitrate = -1;
    private long audioBitrate = -1;
    private long videoBitrate = -1;
    /**
     * Checked in this order, so when the remote SDP mentions more than one of these codecs, H264
     * wins over VP8 and VP8 over VP9.
     */
    private static final String[] videoCodecs = {"H264", "VP8", "VP9"};

    /**
     * Carrier for the blocking calls: success fills value, failure fills error, and the latch
     * tells the caller which callback has run.
     */
    static class Result<T> {
        T value;
        RtcError error;

        boolean hasError() {
            // An error with code 0 counts as success, which matters because onSignalResponse
            // stores the error object even on success.
            return error != null && error.getCode() != 0;
        }
    }

    enum ConnectionState {
        /**
         * NEW is set directly by createPeerConnection2; the others come from ICE state changes.
         */
        NEW, CONNECTING, CONNECTED, FAILED, DISCONNECTED, CLOSED
    }

    public interface Listener {
        void onTrackStats(List<LocalTrackInfo> tracks);

        void onRemoteStats(List<TrackConsumer> consumers);

        void onRepublish(List<LocalTrackInfo> tracks);

        void onResubscribe(List<TrackConsumer> consumers);
    }

    /**
     * Asks to receive both audio and video even when nothing is sent, and requests DTLS-SRTP key
     * agreement as an optional constraint.
     */
    static MediaConstraints createMediaConstraints() {
        // Create peer connection constraints.
        MediaConstraints pcConstraints = new MediaConstraints();
        pcConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        pcConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        pcConstraints.optional.add(
                new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return pcConstraints;
    }

    /**
     * The order matters: the thread is started before the handler is bound to it, eventLogger
     * exists before the "create" event, and the poller is posted last. getTracks() runs here,
     * before any subclass constructor body, so it may only use state that is ready at that point.
     */
    PeerConnectionWrapper(String logTag,
                          RtcSession signaling,
                          EventCallback callback,
                          String remoteSdp,
                          PeerConnectionFactory factory,
                          boolean mediaTraceDumpEnabled) {
        this.logTag = logTag;
        this.signaling = signaling;
        this.callback = callback;
        this.remoteSdp = remoteSdp;
        this.factory = factory;
        this.sessionId = null;
        this.closed = false;
        this.statsEnabled = false;
        this.statsConfig = new StatsConfig();
        this.statsPollTask = new StatsPoller();

        this.localId = String.valueOf(DeviceUtils2.randomNonNegativeLong());

        HandlerThread wantedThread = new HandlerThread(this.logTag + "-" + localId);
        wantedThread.start();
        // getLooper() on a started HandlerThread waits until its looper is ready, which is why
        // start() comes first.
        this.handler = new Handler(wantedThread.getLooper());
        this.connectionState = ConnectionState.NEW;
        this.suspended = false;

        this.eventLogger = new QosTraceUploader(mediaTraceDumpEnabled);
        eventLogger.reportQuoted("create", getLocalId(), System.currentTimeMillis(), "");

        this.signaling.addListener(getTracks(), this);

        // The first tick runs as soon as the thread is free, and each later tick comes 1000 ms
        // after the previous one ends.
        this.handler.post(statsPollTask);
        Logging.d(this.logTag, "construct() localId : " + getLocalId());
    }

    private void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Runs when signaling comes back, using the same state mapping as updateConnectionState but
     * ignoring the suspended flag. onRecover is posted after the recovery task, so on the serial
     * handler it runs once that task has finished.
     */
    public void tryAutoReconnect() {
        Logging.d(logTag, "tryAutoReconnectAfterSignalRecover()");
        if (this.connectionState == ConnectionState.DISCONNECTED) {
            Logging.d(logTag, "tryAutoReconnectAfterSignalRecover, schedule restart ice");
            this.handler.post(this::handleRestartIce2);
        } else if (this.connectionState == ConnectionState.FAILED) {
            Logging.d(logTag, "tryAutoReconnectAfterSignalRecover, schedule reconnect");
            // clean session id
            this.setSessionId((String) null);
            // Clearing the id first lets handleAutoReconnect2 pass its hasSessionId check and
            // republish.
            this.handler.post(this::handleAutoReconnect2);
        } else {
            // CONNECTING, CONNECTED, NEW and CLOSED need no transport recovery; onRecover is still
            // posted below.
            Logging.d(logTag, "skip transport recover in state: " + this.connectionState.name());
        }
        this.handler.post(this::onRecover);
    }

    /**
     * A null policy is ignored and keeps the previous one.
     */
    public void setTransportPolicy(QNRTCSetting.TransportPolicy policy) {
        if (policy == null) {
            return;
        }
        this.transportPolicy = policy;
    }

    public void setBwePolicy(QNRTCSetting.BWEPolicy bwePolicy) {
        if (bwePolicy == null) {
            return;
        }
        this.bwePolicy = bwePolicy;
    }

    /**
     * Stored as given, with no validation; the unit used is shown in applyBandwidthLimit. A total
     * of 1000 is compared against the per-track video sums and written out as max bitrate.
     */
    public void setBitrates(long total, long audio, long video) {
        this.totalBitrate = total;
        this.audioBitrate = audio;
        this.videoBitrate = video;
    }

    /**
     * Returns at once unless the "iceCandidates" key exists, so a lone "iceCandidate" object is
     * resolved only when that key is also present. Resolution rewrites the "ip" field of the JSON
     * objects in place and adds nothing to the peer connection.
     */
    void addIceCandidates(JSONObject params) {
        if (params == null || !params.has("iceCandidates")) {
            return;
        }
        // support single and multiple ice candidate
        JSONObject iceCandidate = params.optJSONObject("iceCandidate");
        resolveIceCandidate(iceCandidate);

        JSONArray iceCandidates = params.optJSONArray("iceCandidates");
        if (iceCandidates != null) {
            if (iceCandidates.length() == 0) {
                // An empty array stops here; the single candidate has already been handled above.
                return;
            }
            for (int i = 0; i < iceCandidates.length(); i++) {
                iceCandidate = iceCandidates.optJSONObject(i);
                resolveIceCandidate(iceCandidate);
            }
        }
    }

    /**
     * Objects without an "ip" field are skipped. InetAddress.getByName may block on a DNS lookup
     * for a host name and returns an IP literal unchanged. On UnknownHostException the object
     * keeps its original value.
     */
    private void resolveIceCandidate(JSONObject iceCandidate) {
        if (iceCandidate == null || !iceCandidate.has("ip")) {
            return;
        }
        String ip = iceCandidate.optString("ip");
        try {
            String hostAddress = InetAddress.getByName(ip).getHostAddress();
            Logging.d(logTag, "lookup host: " + ip + ", hostAddress: " + hostAddress);
            JsonUtils2.safePut(iceCandidate, "ip", hostAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    /**
     * Restarts ICE when a session exists and signaling is connected.
     */
    @WorkerThread
    void handleRestartIce2() {
        Logging.d(logTag, "handleRestartIce()");
        if (isClosed()) {
            return;
        }
        // Without a session there is nothing to restart; the FAILED path clears the id and sends
        // recovery through handleAutoReconnect2 instead.
        if (!this.hasSessionId()) {
            Logging.w(logTag, "skip auto restart ice. pc has disconnected.");
            return;
        }

        // Skipped while signaling is down; tryAutoReconnect schedules this again once signaling
        // recovers with the connection still DISCONNECTED.
        if (!this.signaling.isAuthorized()) {
            Logging.w(logTag, "skip auto restart ice. waiting for signal reconnected.");
            return;
        }

        // suspend event process
        setSuspended(true);
        // Suspension keeps the state changes caused by this renegotiation from posting another
        // restart or reconnect, though connectionState is still updated.
        buildAnswerResult();
        // resume event process
        setSuspended(false);
    }

    /**
     * Republishes when no session exists and signaling is connected.
     */
    @WorkerThread
    void handleAutoReconnect2() {
        Logging.d(logTag, "handleAutoReconnect()");
        if (isClosed()) {
            return;
        }
        // A session id set again after FAILED cleared it means the connection is already back, so
        // a second queued reconnect does nothing.
        if (this.hasSessionId()) {
            Logging.d(logTag, "sub-pc, hash already connected. skip republish");
            return;
        }

        if (!this.signaling.isAuthorized()) {
            Logging.w(logTag, "skip auto reconnect. waiting for signal reconnected.");
            return;
        }

        republish();
    }

    public void enableDefaultStats() {
        enableStats2(3000);
    }

    public void enableStats2(int checkPeriodMs) {
        Logging.d(logTag, "enableStats(), interval: " + checkPeriodMs);
        // An out-of-range period is logged and the previous interval is kept, yet stats are still
        // enabled: 500 leaves the default 3000 in place.
        if (checkPeriodMs < 1000 || checkPeriodMs > 10000) {
            Logging.w(logTag, "Statistics period must be more than 1 second and less than 10 seconds.!");
        } else {
            // setInterval rounds down to whole seconds, so 2500 becomes 2000.
            statsConfig.setInterval(checkPeriodMs);
        }
        statsEnabled = true;
    }

    public void disableStats2() {
        Logging.d(logTag, "disableStats()");
        statsEnabled = false;
    }

    /**
     * The closed flag makes repeat calls no-ops. It is set before teardown so handler tasks
     * already queued (poller, error dispatch, recovery) return early.
     */
    public void close4() {
        Logging.d(logTag, "close()");
        if (closed) {
            return;
        }
        closed = true;
        if (statsEnabled) {
            disableStats2();
        }
        destroy5();
    }

    protected void destroy5() {
        Logging.d(logTag, "destroy()");
        // Teardown order: stop the poller, stop new signaling events, let queued work drain for up
        // to 1 s, quit the looper, release subclass resources, and dispose the connection last.
        handler.removeCallbacks(statsPollTask);
        signaling.removeListener(this);

        // Called from the handler's own thread, the wakeup task cannot run until this returns, so
        // the wait would last the full timeout.
        waitForHandler(1000);
        handler.getLooper().quit();
        releaseResources();
        if (peerConnection != null) {
            peerConnection.dispose();
        }
    }

    /** Blocks until the handler runs a wakeup task or the timeout elapses; returns false if interrupted. */
    protected boolean waitForHandler(long timeoutMs) {
        final Object lock = new Object();
        Runnable wakeupTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };

        // Posting while holding the lock means the wakeup task cannot call notifyAll before wait()
        // has released the lock, so the notification cannot be lost.
        synchronized (lock) {
            handler.post(wakeupTask);

            try {
                lock.wait(timeoutMs);
                // Removes the task if the timeout expired before it ran. The method also returns
                // true on timeout, so true does not prove the handler drained.
                handler.removeCallbacks(wakeupTask);
                return true;
            } catch (InterruptedException e) {
                Logging.i(logTag, "waitDone interrupted");
                return false;
            }
        }
    }

    public String getLocalId() {
        return localId;
    }

    protected boolean isClosed() {
        return closed;
    }

    boolean hasSessionId() {
        // Both null and "" count as no session.
        return !TextUtils.isEmpty(sessionId);
    }

    void dispatchEvent(RtcError error) {
        if (isClosed()) {
            return;
        }
        // The closed check runs both here and in notifyEvent, because the wrapper may close
        // between posting and running; callback.onError always runs on the handler thread.
        this.handler.post(() -> notifyEvent(error));
    }

    private void notifyEvent(RtcError error) {
        if (isClosed()) {
            return;
        }
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Every second it calls the subclass onTick on the handler thread. It does not advance
     * StatsConfig; processStats does that.
     */
    private class StatsPoller implements Runnable {
        @Override
        public void run() {
            if (isClosed()) {
                return;
            }
            onTick();
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * elapsedMs grows by 1000 for each processed stats report, not by wall time. With intervalMs
     * 3000, the third report (elapsedMs 3000) passes shouldReport, then the sixth, and so on.
     */
    private class StatsConfig {

        // default report period 3s
        int intervalMs = 3000;
        long elapsedMs;

        void setInterval(int intervalMs) {
            if (intervalMs % 1000 != 0) {
                // round down the interval
                intervalMs = (int) Math.floor(intervalMs / 1000.0) * 1000;
                Logging.w(logTag, "The interval should be multiplied of 1000, so reset to " + intervalMs);
            }
            this.intervalMs = intervalMs;
        }

        void tick() {
            elapsedMs += 1000;
        }

        boolean shouldReport() {
            long mod = (elapsedMs % intervalMs);
            return mod == 0;
        }

        /**
         * A fixed 3-second cadence, independent of the user interval, drives the QosManager2
         * reports and the onStatisticsReports summary.
         */
        boolean isSummaryDue() {
            long mod = (elapsedMs % 3000L);
            return mod == 0;
        }


    }

    /**
     * update connection state
     */
    private void updateConnectionState(ConnectionState state) {
        // Repeated ICE callbacks with the same mapped state are dropped, so one outage schedules
        // at most one recovery per transition.
        if (state == this.connectionState) {
            return;
        }

        this.connectionState = state;
        // The new state is stored before this check, so a change that happens while suspended is
        // not replayed later.
        if (this.suspended) {
            return;
        }
        // Called from the observer callback, so recovery is posted to the handler. DISCONNECTED
        // keeps the session and restarts ICE; FAILED drops the session so the reconnect path
        // republishes.
        if (this.connectionState == ConnectionState.DISCONNECTED) {
            Logging.d(logTag, "updateConnectionState, schedule restart ice");
            this.handler.post(this::handleRestartIce2);
        } else if (this.connectionState == ConnectionState.FAILED) {
            Logging.d(logTag, "updateConnectionState, schedule reconnect");
            // clean session id
            this.setSessionId((String) null);
            this.handler.post(this::handleAutoReconnect2);
        }
    }

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String id) {
        this.sessionId = id;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logging.d(logTag, "SignalingState: " + signalingState);
        if (eventLogger != null) {
            // Every signaling state change is traced with the wrapper id and a millisecond
            // timestamp.
            eventLogger.reportQuoted("signalingstatechange", getLocalId(), System.currentTimeMillis(), signalingState.name());
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logging.d(logTag, "onIceConnectionChange: " + iceConnectionState.name());
        ConnectionState state;
        if (eventLogger != null) {
            eventLogger.reportQuoted("icecandidate", getLocalId(), System.currentTimeMillis(), iceConnectionState.name());
        }
        // NEW and any other unmapped ICE state return without touching connectionState; COMPLETED
        // and CONNECTED both become CONNECTED.
        switch (iceConnectionState) {
            case CHECKING:
                state = ConnectionState.CONNECTING;
                break;
            case CONNECTED:
            case COMPLETED:
                state = ConnectionState.CONNECTED;
                break;
            case FAILED:
                state = ConnectionState.FAILED;
                break;
            case DISCONNECTED:
                state = ConnectionState.DISCONNECTED;
                break;
            case CLOSED:
                state = ConnectionState.CLOSED;
                break;
            default:
                return;
        }
        updateConnectionState(state);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Logging.d(logTag, "IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Logging.d(logTag, "IceGatheringState: " + iceGatheringState);
        if (eventLogger != null) {
            eventLogger.reportQuoted("icegatheringstatechange", getLocalId(), System.currentTimeMillis(), iceGatheringState.name());
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Logging.d(logTag, "IceCandidate: " + iceCandidate.toString());
        if (eventLogger != null) {
            eventLogger.reportQuoted("icecandidate", getLocalId(), System.currentTimeMillis(), iceCandidate.toString());
        }
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
        if (eventLogger != null) {
            eventLogger.reportQuoted("negotiationneeded", getLocalId(), System.currentTimeMillis(), "");
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    /**
     * Create a peer connection
     */
    @WorkerThread
    boolean createPeerConnection2() {
        Logging.d(logTag, "createPeerConnection()");
        // The old connection is disposed before it is replaced, so this wrapper never owns two
        // connections at once.
        if (peerConnection != null) {
            Logging.d(logTag, "dispose the pre one");
            peerConnection.dispose();
        }
        // reset the connection state
        this.connectionState = ConnectionState.NEW;

        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(new ArrayList<>());
        // FORCE_UDP turns off TCP candidates; any other policy keeps the library default.
        if (QNRTCSetting.TransportPolicy.FORCE_UDP.equals(this.transportPolicy)) {
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        }

        // MAXBUNDLE together with a required RTCP mux puts all media and RTCP on one transport.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        this.peerConnection = this.factory.createPeerConnection(rtcConfig, this);
        // The factory returns null on failure, which shows up here as false.
        return peerConnection != null;
    }

    /**
     * Blocks for at most 6000 ms. If neither a value nor an error arrived, a 20102 timeout error
     * naming the signal type is filled in. On success, value is set and error carries code 0, so
     * callers should test hasError(), not error != null.
     */
    Result<JSONObject> sendSignal(SignalType msgType, JSONObject data) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final Result<JSONObject> result = new Result<>();
        signaling.sendMessage(msgType, data, (type, error, args) -> {
            onSignalResponse(result, latch, type, error, args);
        });
        latch.await(6000, TimeUnit.MILLISECONDS);
        if (result.value == null && result.error == null) {
            result.error = new RtcError(20102, "signal: " + msgType.getValue() + " timeout");
        }
        return result;
    }

    /**
     * Completes a pending signal request.
     **/
    private static void onSignalResponse(Result<JSONObject> result, CountDownLatch latch,
                                         SignalType type, RtcError error, JSONObject data) {
        // the response data is kept only on success
        if (error.getCode() == 0) {
            result.value = data;
        }
        // the error is always recorded
        result.error = error;
        latch.countDown();
    }

    /**
     * Waits with no timeout until exactly one of onCreateSuccess or onCreateFailure runs, so it
     * must not be called on the thread that delivers SdpObserver callbacks. Every SDP failure in
     * these helpers maps to code 20300.
     */
    Result<SessionDescription> createOffer(MediaConstraints constraints) throws InterruptedException {
        if (eventLogger != null) {
            eventLogger.reportRaw("createOffer", getLocalId(), System.currentTimeMillis(), constraints.toJsonString());
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final Result<SessionDescription> result = new Result<>();
        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                if (eventLogger != null) {
                    eventLogger.reportRaw("createOfferOnSuccess", getLocalId(), System.currentTimeMillis(), QosTraceUploader.sessionDescriptionToJson(sessionDescription));
                }
                result.value = sessionDescription;
                latch.countDown();
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String s) {
                result.error = new RtcError(20300, s);
                latch.countDown();
            }

            @Override
            public void onSetFailure(String s) {
            }
        }, constraints);
        latch.await();
        return result;
    }

    @WorkerThread
    Result<SessionDescription> createAnswer(MediaConstraints constraints) throws InterruptedException {
        if (eventLogger != null) {
            eventLogger.reportRaw("createAnswer", getLocalId(), System.currentTimeMillis(), constraints.toJsonString());
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final Result<SessionDescription> result = new Result<>();
        peerConnection.createAnswer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                if (eventLogger != null) {
                    eventLogger.reportRaw("createAnswerOnSuccess", getLocalId(), System.currentTimeMillis(), QosTraceUploader.sessionDescriptionToJson(sessionDescription));
                }
                result.value = sessionDescription;
                latch.countDown();
            }

            @Override
            public void onSetSuccess() {

            }

            @Override
            public void onCreateFailure(String s) {
                result.error = new RtcError(20300, s);
                latch.countDown();
            }

            @Override
            public void onSetFailure(String s) {
            }
        }, constraints);
        latch.await();
        return result;
    }

    @WorkerThread
    Result<Boolean> setLocalDescription(SessionDescription sdp) throws InterruptedException {
        if (eventLogger != null) {
            eventLogger.reportRaw("setLocalDescription", getLocalId(), System.currentTimeMillis(), QosTraceUploader.sessionDescriptionToJson(sdp));
        }
        CountDownLatch latch = new CountDownLatch(1);
        Result<Boolean> result = new Result<>();
        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                if (eventLogger != null) {
                    eventLogger.reportQuoted("setLocalDescriptionOnSuccess", getLocalId(), System.currentTimeMillis(), "");
                }
                result.value = true;
                latch.countDown();
            }

            @Override
            public void onCreateFailure(String s) {
            }

            @Override
            public void onSetFailure(String s) {
                result.error = new RtcError(20300, s);
                latch.countDown();
            }
        }, sdp);
        latch.await();
        return result;
    }

    @WorkerThread
    Result<Boolean> setRemoteDescription(SessionDescription sdp) throws InterruptedException {
        if (eventLogger != null) {
            eventLogger.reportRaw("setRemoteDescription", getLocalId(), System.currentTimeMillis(), QosTraceUploader.sessionDescriptionToJson(sdp));
        }
        CountDownLatch latch = new CountDownLatch(1);
        Result<Boolean> result = new Result<>();
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                if (eventLogger != null) {
                    eventLogger.reportQuoted("setRemoteDescriptionOnSuccess", getLocalId(), System.currentTimeMillis(), "");
                }
                result.value = true;
                latch.countDown();
            }

            @Override
            public void onCreateFailure(String s) {
            }

            @Override
            public void onSetFailure(String s) {
                result.error = new RtcError(20300, s);
                latch.countDown();
            }
        }, sdp);
        latch.await();
        return result;
    }


    /**
     * A null or empty track list skips the query, so StatsConfig does not advance either. The
     * report is handled on whatever thread the library delivers it on, not necessarily the
     * handler.
     */
    void requestStats(List<? extends RenderableTrackInfo> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        peerConnection.getStats(rtcStatsReport -> processStats(tracks, rtcStatsReport));
    }

    /**
     * process stats
     */
    private void processStats(List<? extends RenderableTrackInfo> tracks, RTCStatsReport report) {
        // Ticking here makes elapsedMs count processed reports, which the interval checks below
        // depend on.
        statsConfig.tick();
        if (eventLogger != null) {
            eventLogger.reportRaw("getStats", getLocalId(), (long) (report.getTimestampUs() / 1000.0), report.toJsonString());
        }
        // Stats are joined in two steps: media track id to "track" stats, then that stats object's
        // id to the rtp entries whose trackId points at it. Several outbound-rtp entries can share
        // one track, so they are kept in a list; inbound keeps one per track.
        Map<String /*identifier*/, RTCStats> trackStatsMap = new HashMap<>();
        Map<String/*identifier*/, List<RTCStats>> outboundRTPStatsMap = new HashMap<>();
        Map<String/*identifier*/, RTCStats> inboundRTPStatsMap = new HashMap<>();

        for (RTCStats stats : report.getStatsMap().values()) {
            Map<String, Object> members = stats.getMembers();
            if ("track".equals(stats.getType())) {
                String trackIdentifier = RenderableTrackInfo.getStringMember(members, "trackIdentifier");
                if (trackIdentifier != null) {
                    trackStatsMap.put(trackIdentifier, stats);
                }
            }
            if ("outbound-rtp".equals(stats.getType())) {
                String trackId = RenderableTrackInfo.getStringMember(members, "trackId");
                if (trackId != null) {
                    if (outboundRTPStatsMap.containsKey(trackId)) {
                        ArrayList<RTCStats> statsList = (ArrayList<RTCStats>) outboundRTPStatsMap.get(trackId);
                        statsList.add(stats);
                    } else {
                        ArrayList<RTCStats> statsList = new ArrayList<>();
                        statsList.add(stats);
                        outboundRTPStatsMap.put(trackId, statsList);
                    }
                }
            }
            if ("inbound-rtp".equals(stats.getType())) {
                String trackId = RenderableTrackInfo.getStringMember(members, "trackId");
                if (trackId != null) {
                    inboundRTPStatsMap.put(trackId, stats);
                }
            }

        }
        // local and remote stats
        List<QNStatisticsReport> allMediaStats = new ArrayList<>();
        for (RenderableTrackInfo renderable : tracks) {
            if (renderable instanceof LocalTrackInfo) {
                LocalTrackInfo localTrackInfo = ((LocalTrackInfo) renderable);
                // Example join: a local track with media id "a" finds track stats whose id is
                // "T1", then the outbound list stored under "T1"; if either lookup fails, the
                // track is skipped.
                RTCStats trackStats = trackStatsMap.get(localTrackInfo.getMediaTrackId());
                if (trackStats == null) {
                    continue;
                }
                List<RTCStats> outboundRtpStatsList = outboundRTPStatsMap.get(trackStats.getId());
                if (outboundRtpStatsList == null) {
                    continue;
                }
                QNStatisticsReport statsReport = null;
                // Each outbound entry produces and delivers its own report, but only the report
                // from the last entry (when non-null) goes into the summary list.
                for (RTCStats outboundRtpStats : outboundRtpStatsList) {
                    statsReport = localTrackInfo.buildStatisticsReport(trackStats, outboundRtpStats);
                    if (statsReport != null) {
                        if (this.statsConfig.isSummaryDue()) {
                            // The collected data provides reporting based on 3 seconds
                            QosManager2.getInstance().reportMediaStatistics(statsReport);
                        }
                        deliverReport(statsReport);
                    }
                }
                if (statsReport != null) {
                    allMediaStats.add(statsReport);
                }
            } else if (renderable instanceof TrackConsumer) {
                TrackConsumer trackConsumer = (TrackConsumer) renderable;
                // Remote tracks take the same two-step join through their track id, with a single
                // inbound-rtp entry.
                RTCStats trackStats = trackStatsMap.get(trackConsumer.getTrackId());
                if (trackStats == null) {
                    continue;
                }

                RTCStats inboundRtpStats = inboundRTPStatsMap.get(trackStats.getId());
                if (inboundRtpStats == null) {
                    continue;
                }

                QNStatisticsReport statsReport = trackConsumer.buildStatisticsReport(trackStats, inboundRtpStats);
                if (statsReport != null) {
                    if (this.statsConfig.isSummaryDue()) {
                        // The collected data provides reporting based on 3 seconds
                        QosManager2.getInstance().reportMediaStatistics(statsReport);
                    }
                    deliverReport(statsReport);
                }
            }
        }
        // The summary callback fires only on 3-second ticks and only when at least one local track
        // produced a report.
        if (this.statsConfig.isSummaryDue() && allMediaStats.size() > 0) {
            this.callback.onStatisticsReports(allMediaStats);
        }
    }

    private void deliverReport(QNStatisticsReport statsReport) {
        if (statsReport == null) {
            return;
        }
        // Per-track callbacks need stats enabled and the user interval reached; QoS reporting
        // above ignores both settings.
        if (statsEnabled && this.statsConfig.shouldReport()) {
            this.callback.onStatisticsReport(statsReport);
        }
    }

    /**
     * Signal types this wrapper listens for, read once in the constructor.
     */
    protected abstract Set<SignalType> getTracks();

    protected abstract RtcError buildOfferResult();

    protected abstract RtcError buildAnswerResult();

    protected abstract void releaseResources();

    protected abstract void onRecover();

    protected abstract void republish();

    /**
     * Called every second on the handler thread while the wrapper is open.
     */
    abstract void onTick();

    SessionDescription applyBandwidthLimit(@NonNull SessionDescription originSdp, @Nullable Collection<LocalTrackInfo> tracks) {
        // With TCC or GCC estimation the SDP is returned untouched, and the same happens when the
        // remote SDP, any bitrate, the track list, or audio and video tracks are missing.
        if (QNRTCSetting.BWEPolicy.TCC.equals(bwePolicy) || QNRTCSetting.BWEPolicy.GCC.equals(bwePolicy)) {
            return originSdp;
        }
        if (remoteSdp == null || totalBitrate <= 0 || audioBitrate <= 0 || videoBitrate <= 0) {

            return originSdp;
        }
        boolean hasAudio = false;
        boolean hasVideo = false;
        // 4-1: sum track bitrates, audio in bps, video in kbps
        long audioA = 0;
        long videoA = 0;
        if (tracks == null || tracks.isEmpty()) {
            return originSdp;
        }
        for (LocalTrackInfo track : tracks) {
            if (track.isAudio()) {
                hasAudio = true;
                long optimal = track.getBitrate();
                if (optimal <= 0) {
                    optimal = audioBitrate * 1000L;
                }
                // A track reporting 0 falls back to audioBitrate times 1000: with audioBitrate 64
                // it adds 64000.
                audioA += optimal;
            } else if (track.isVideo()) {
                hasVideo = true;
                long optimal = track.getBitrate();
                if (optimal <= 0) {
                    optimal = videoBitrate * 1000L;
                }
                // With videoBitrate 800 and two tracks reporting 0, each adds 800000 / 1000 = 800,
                // so videoA is 1600.
                videoA += optimal / 1000;
            }
        }
        if (!hasAudio && !hasVideo) {
            return originSdp;
        }
        String sdpDescription = originSdp.description;
        // 4-2: update video bitrate in the SDP.
        if (hasVideo) {
            long videoToSet = totalBitrate;
            // cap at the tracks' total video bitrate
            if (videoA > 0) {
                // Continuing that example with totalBitrate 1000, videoToSet becomes min(1600,
                // 1000) = 1000.
                videoToSet = Math.min(videoA, videoToSet);
            }
            for (String codec : videoCodecs) {
                // The codec is chosen by plain text search of the remote SDP, but the fmtp change
                // is applied to the local description, and only for the first codec found.
                if (remoteSdp.contains(codec)) {
                    sdpDescription = setCodecBitrate(codec, true, sdpDescription, videoToSet);
                    break;
                }
            }
        }
        // 4-3: update audio bitrate in the SDP.
        if (hasAudio) {
            long audioToSet = totalBitrate;
            if (audioA > 0) {
                // 64000 / 1000 gives 64, which setCodecBitrate writes as maxaveragebitrate 64000.
                audioToSet = audioA / 1000;
            }
            // Needs opus in double quotes somewhere in the remote SDP text and a positive audio
            // sum; otherwise the audio part of the SDP is left unchanged.
            if (audioA > 0 && remoteSdp.contains("\"opus\"")) {
                sdpDescription = setCodecBitrate("opus", false, sdpDescription, audioToSet);
            }
        }
        // Keeps the original type, so an offer stays an offer.
        return new SessionDescription(originSdp.type, sdpDescription);
    }

    /**
     * bitrateKbps: effective bitrate
     */
    @SuppressWarnings("all")
    private String setCodecBitrate(String codec, boolean isVideoCodec, String sdpDescription, long bitrateKbps) {
        // The description is rebuilt below by appending CRLF after every line, including the last.
        String[] lines = sdpDescription.split("\r\n");
        String numberCodecRtpmap = null;
        int codecLineIndex = -1;
        // The first group captures the payload type: "a=rtpmap:96 VP8/90000" yields "96". The
        // codec name is put into the regex as is.
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = codecPattern.matcher(lines[i]);
            if (matcher.matches()) {
                codecLineIndex = i;
                numberCodecRtpmap = matcher.group(1);
                break;
            }
        }

        // Without an rtpmap for the codec there is no payload type to target, so the SDP is
        // returned unchanged.
        if (numberCodecRtpmap == null) {
            Logging.w(logTag, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }
        Logging.d(logTag, "Found " + codec + " rtpmap " + numberCodecRtpmap + " at " + lines[codecLineIndex]);

        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it to use |bitrateKbps|.
        boolean updated = false;
        // The first fmtp parameter must be a word-character name with a numeric value, as in
        // "a=fmtp:111 minptime=10;useinbandfec=1". A hyphenated first name such as
        // "level-asymmetry-allowed=1" does not match, so a new fmtp line is added instead.
        Pattern fmtpPattern = Pattern.compile("^a=fmtp:" + numberCodecRtpmap + " \\w+=\\d+.*[\r]?$");


        // start bitrate is 80% of the target bitrate
        long startRate = (long) (0.80 * bitrateKbps);
        // The 200 kbps floor is added only above 200, so the minimum never exceeds the maximum:
        // 150 gets no min-bitrate.
        boolean includeLow = bitrateKbps > 200;
        for (int i = 0; i < lines.length; ++i) {
            if (fmtpPattern.matcher(lines[i]).matches()) {
                Logging.d(logTag, "Found " + codec + " " + lines[i]);
                if (isVideoCodec) {
                    if (includeLow) {
                        lines[i] += ";" + "x-google-min-bitrate" + "=" + 200;

                    }
                    lines[i] += ";" + "x-google-start-bitrate" + "=" + startRate;
                    lines[i] += ";" + "x-google-max-bitrate" + "=" + bitrateKbps;
                } else {
                    // Opus takes bits per second, so 64 kbps is written as 64000.
                    long opusBitrateBps = bitrateKbps * 1000;
                    lines[i] += ";" + "maxaveragebitrate" + "=" + opusBitrateBps;
                }
                Logging.d(logTag, "Update remote SDP line: " + lines[i]);
                updated = true;
                // Only the first matching fmtp line is changed.
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exist for a codec.
            if (!updated && i == codecLineIndex) {
                String bwFmtpRemoteSdp;
                if (isVideoCodec) {
                    bwFmtpRemoteSdp = "a=fmtp:" + numberCodecRtpmap + " "
                            + (includeLow ? "x-google-min-bitrate" + "=" + 200 + ";" : "")
                            + "x-google-start-bitrate" + "=" + startRate + ";"
                            + "x-google-max-bitrate" + "=" + bitrateKbps;
                } else {
                    long opusBitrateBps = bitrateKbps * 1000;
                    bwFmtpRemoteSdp = "a=fmtp:" + numberCodecRtpmap + " " + "maxaveragebitrate" + "=" + opusBitrateBps;
                }
                Logging.d(logTag, "Add remote SDP line: " + bwFmtpRemoteSdp);
                newSdpDescription.append(bwFmtpRemoteSdp).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

}

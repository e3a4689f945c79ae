/*
 * Publishes local audio and video tracks over one WebRTC peer connection, with every offer/answer
 * round driven by signaling requests. Public add, remove and mute calls post work to the handler.
 * The workers create the connection on first use (PUB_PC), then renegotiate: they create a local
 * offer, send it with the track descriptions, and apply an answer that PubRemoteSdp builds locally
 * from the server reply. Acknowledged tracks live in producers, keyed by local track id. Tracks
 * that could not be published while signaling was unauthorized wait in pendingProducers until
 * onRecover replays them. Error codes from each step decide whether to retry after one second,
 * park the tracks, or report through the callback.
 */
package com.qiniu.droid.rtc.transport;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.qos.QosTraceUploader;
import com.qiniu.droid.rtc.room.LocalTrackInfo;
import com.qiniu.droid.rtc.room.ProducerLayer;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.RtcSession;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtn.sdp.PubRemoteSdp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.FrameEncryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PubTransport extends PeerConnectionWrapper {
    private static final String TAG = "RTCPubTransport";
    /**
     * Tracks the server acknowledged with status true, keyed by local track id. Each entry has its
     * server track id set before insertion. These entries drive the offer constraints on
     * renegotiation, the bandwidth limits, stats requests in onTick and the replay in republish.
     */
    private Map<String, LocalTrackInfo> producers;
    /**
     * Tracks parked by holdOrScheduleProducers while signaling was not authorized, keyed by local
     * track id. An id already present in producers is skipped on insertion. onRecover drains this
     * map; releaseResources clears it.
     */
    private Map<String, LocalTrackInfo> pendingProducers;
    /**
     * Keeps the last local offer and the parsed server responses so that answers can be produced
     * locally. It is released in destroy5 after the base teardown.
     */
    private PubRemoteSdp pubRemoteSdp;

    public PubTransport(@NonNull RtcSession signaling, EventCallback callback, @NonNull String sessionId, @NonNull PeerConnectionFactory factory, boolean isAudioOnly) {
        super(TAG, signaling, callback, sessionId, factory, isAudioOnly);
        this.pubRemoteSdp = new PubRemoteSdp(sessionId);
        this.producers = new HashMap<>();
        this.pendingProducers = new HashMap<>();
    }

    /**
     * For each requested kind, adds a mandatory OfferToReceive constraint set to "false", so the
     * offer only sends that kind. Multi-stream adds three simulcast layers. DTLS-SRTP key
     * agreement is always an optional pair. Example: audio plus simulcast video gives three
     * mandatory pairs and one optional pair.
     */
    private static MediaConstraints createConstraints(boolean requestAudio, boolean requestVideo, boolean multiStream) {
        MediaConstraints constraints = new MediaConstraints();
        if (requestAudio) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        }
        if (requestVideo) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }
        if (multiStream) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNumSimulcastLayers", Integer.toString(3)));
        }
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return constraints;
    }

    @Override
    protected void destroy5() {
        super.destroy5();
        pubRemoteSdp.release();
    }

    /**
     * Returns the HashMap's live values view, not a copy, so later handler-side changes to
     * producers show through it.
     */
    public Collection<LocalTrackInfo> getProducers() {
        return producers.values();
    }

    @Override
    @NonNull
    protected Set<SignalType> getTracks() {
        // The signal types this transport listens for. Both are checked against the current
        // session id in handlePcEvent before any action.
        return new HashSet<>(Arrays.asList(
                SignalType.ON_PUB_PC_DISCONNECTED,
                SignalType.ON_PUB_PC_RESTART_NOTIFY));
    }

    @Override
    public void onNotify(@NonNull SignalType marker, JSONObject message) {
        if (isClosed()) {
            return;
        }
        // Runs the event on the handler. handlePcEvent checks isClosed again because the transport
        // may close between posting and running.
        handler.post(() -> handlePcEvent(message, marker));
    }

    private void handlePcEvent(JSONObject message, SignalType marker) {
        if (isClosed()) {
            return;
        }

        String reason = null;
        String pcid = message.optString("pcid");
        // Only a message whose pcid equals the current session id is acted on. When the session id
        // has been cleared or replaced, notifications for an older connection fall to the warning
        // branch below.
        if (!TextUtils.isEmpty(pcid) && pcid.equals(getSessionId())) {
            switch (marker) {
                case ON_PUB_PC_DISCONNECTED:
                    if (signaling.isAuthorized()) {
                        // 先置空 session id
                        setSessionId(null);
                        // Because the session id is cleared before this is posted, any further
                        // notifications that still carry the old pcid fail the match above and are
                        // only logged.
                        handler.post(this::handleAutoReconnect2);
                    } else {
                        // With signaling unauthorized, nothing is scheduled. Recovery is left to
                        // the signal reconnect path.
                        reason = "skip auto reconnect. waiting for signal reconnected.";
                    }
                    break;
                case ON_PUB_PC_RESTART_NOTIFY:
                    Logging.d(TAG, "on-pubpc-restart-notify");
                    // The abnormal connection is reported to QoS before the ICE restart is queued,
                    // so the report is recorded whether or not the restart succeeds.
                    QosManager2.getInstance().reportAbnormalPublishPc();
                    handler.post(this::handleRestartIce2);
                    break;
            }
        } else {
            reason = "receive " + marker.getValue() + " message doesn't belong to me. only in reconnect, otherwise, please check!!!!";
        }

        if (reason != null) {
            Logging.w(TAG, reason);
        }
    }

    /**
     * Always asks for the published event. All retry paths come back through here, so a retried
     * republish fires onTracksPublished even if the first attempt passed needEvent false.
     */
    public void addProducers3(List<LocalTrackInfo> tracks) {
        addProducers2(tracks, true);
    }

    /**
     * needEvent false suppresses onTracksPublished; republish uses it when re-adding tracks that
     * were already announced. The list is captured by reference and used later on the handler.
     */
    public void addProducers2(List<LocalTrackInfo> tracks, boolean needEvent) {
        Logging.d(TAG, "addProducers()");
        if (isClosed()) {
            return;
        }
        handler.post(() -> dispatchAddProducers(tracks, needEvent));
    }

    /**
     * Runs on the handler. With no session id, it first builds the connection. A success (code 0)
     * or a null result falls through to the publish branch. Failure codes choose one of these:
     * park or reschedule (20102), convert to 20500, retry after one second, or forward the error
     * unchanged.
     */
    private void dispatchAddProducers(List tracks, boolean needEvent) {
        if (isClosed()) {
            return;
        }

        RtcError publishResult = null;
        RtcError createPcResult;
        // The assignment happens only when there is no session id. With an existing session id,
        // the call is skipped and control goes straight to publishing.
        if (!hasSessionId() && (createPcResult = buildOfferResult()) != null && !createPcResult.isSuccess()) {
            // 20102 is what setRemoteDescriptionAndWait returns when no connected notification
            // arrives within 6 s. The tracks are parked or rescheduled instead of failing.
            if (createPcResult.getCode() == 20102) {
                Logging.w(TAG, createPcResult.toString());
                holdOrScheduleProducers(tracks);
                return;
            }

            // These codes are turned into 20500 and dispatched once at the end of the method,
            // rather than returning here.
            if (createPcResult.getCode() == 20300
                    || createPcResult.getCode() == 10053
                    || createPcResult.getCode() == 20400) {
                Logging.e(TAG, "pub-pc, param error, sdk dev, please check!!!!");
                publishResult = new RtcError(20500, createPcResult.getMessage());
            } else {
                if (createPcResult.getCode() == 10052
                        || createPcResult.getCode() == 10055) {
                    Logging.w(TAG, createPcResult.toString());
                    handler.postDelayed(() -> retryAddAfterDelay(tracks), 1000L);
                    return;
                }

                // Any other creation failure goes to onError with its own code, and the tracks are
                // dropped.
                dispatchEvent(createPcResult);
                return;
            }
        } else {
            // Also reached when buildOfferResult just succeeded in this same call. An empty or
            // null list then only leaves the new connection in place.
            if (tracks == null || tracks.isEmpty()) {
                Logging.d(TAG, "pub-tracks, skip pub empty producers");
                return;
            }

            // Covers a null result from buildOfferResult, which happens on interruption: no
            // session id was set, so publishing is skipped.
            if (!hasSessionId()) {
                Logging.e(TAG, "pub-tracks, skip because of failure when creating pub-pc");
                return;
            }

            RtcError addProducersResult = addProducersInternal2(tracks, needEvent);
            // Null means the worker was interrupted. That and success both end here with no error
            // event.
            if (addProducersResult == null || addProducersResult.isSuccess()) {
                return;
            }

            // 失败后移除已添加的 sender
            recoverSenders(tracks);

            // Connection-notification timeout while publishing: same park-or-reschedule path as
            // during creation. The senders were already removed above.
            if (addProducersResult.getCode() == 20102) {
                Logging.w(TAG, addProducersResult.toString());
                holdOrScheduleProducers(tracks);
            } else {
                // For 10063 and the group below, the caller learns of the failure at once through
                // onPublishFailed. The error itself is sent as 20500 at the end of the method.
                if (addProducersResult.getCode() == 10063) {
                    Logging.e(TAG, "pub-tracks, state error, sdk user, please check!!!!");
                    if (callback != null) {
                        callback.onPublishFailed(tracks);
                    }
                    publishResult = new RtcError(20500, addProducersResult.getMessage());
                } else {
                    if (addProducersResult.getCode() == 20300
                            || addProducersResult.getCode() == 10051
                            || addProducersResult.getCode() == 10053
                            || addProducersResult.getCode() == 20400) {
                        Logging.e(TAG, "pub-tracks, state error, sdk dev, please check!!!!");
                        if (callback != null) {
                            callback.onPublishFailed(tracks);
                        }
                        publishResult = new RtcError(20500, addProducersResult.getMessage());
                    } else {
                        if (addProducersResult.getCode() == 10052
                                || addProducersResult.getCode() == 10055) {
                            Logging.w(TAG, addProducersResult.toString());
                            handler.postDelayed(() -> retryAddOnFailure(tracks), 1000L);
                        } else if (addProducersResult.getCode() == 10061) {
                            Logging.w(TAG, addProducersResult.toString());
                            handler.postDelayed(() -> retryAddOnConflict(tracks), 1000L);
                        } else {
                            // Any remaining code is reported twice: onPublishFailed for the
                            // tracks, then onError with the original error.
                            if (callback != null) {
                                callback.onPublishFailed(tracks);
                            }
                            dispatchEvent(addProducersResult);
                        }
                    }
                }
            }
        }

        // Only the branches that converted an error to 20500 set publishResult.
        if (publishResult != null) {
            dispatchEvent(publishResult);
        }
    }

    /**
     * Each of these retry helpers re-posts the same list through addProducers3, so a retry goes
     * back through the session check and possible connection creation.
     */
    private void retryAddOnConflict(List tracks) {
        addProducers3(tracks);
    }

    private void retryAddOnFailure(List tracks) {
        addProducers3(tracks);
    }

    private void retryAddAfterDelay(List tracks) {
        addProducers3(tracks);
    }

    /**
     * When signaling is unauthorized, parks tracks that are not yet published, replacing any
     * pending entry with the same id. When it is authorized, retries the whole list after 1000 ms
     * and tells the listener at once. A null or empty list is ignored in the unauthorized case.
     */
    private void holdOrScheduleProducers(List<LocalTrackInfo> tracks) {
        if (!signaling.isAuthorized()) {
            if (tracks != null && !tracks.isEmpty()) {
                Logging.w(TAG, "pub-pc, skip auto publish. add track to pending list. waiting for signal reconnected.");
                for (LocalTrackInfo track : tracks) {
                    if (producers.containsKey(track.getLocalTrackId())) {
                        continue;
                    }
                    pendingProducers.put(track.getLocalTrackId(), track);
                }
            }
        } else {
            Logging.w(TAG, "pub-pc, schedule auto rePublish in case signal timeout");
            // This retry loops back into dispatchAddProducers. If the timeout keeps happening
            // while signaling stays authorized, it repeats every second.
            handler.postDelayed(() -> republishPending(tracks), 1000L);
            if (listener != null) {
                listener.onRepublish(tracks);
            }
        }
    }

    private void republishPending(List tracks) {
        addProducers3(tracks);
    }

    public void removeProducers2(List<LocalTrackInfo> tracks) {
        Logging.d(TAG, "removeProducers()");
        if (isClosed()) {
            return;
        }
        // The list is captured by reference. doRemoveProducers removes pending entries from this
        // same list object.
        handler.post(() -> doRemoveProducers(tracks));
    }

    /**
     * Runs on the handler. Tracks still pending are dropped locally and reported unpublished with
     * no signaling. Only the remainder go to the server. On error code 20102, the remainder are
     * removed locally anyway; other errors are only logged.
     */
    private void doRemoveProducers(List tracks) {
        if (isClosed()) {
            return;
        }

        String reason;
        if (tracks == null || tracks.isEmpty()) {
            reason = "pub-tracks, skip remove pub empty producers";
        } else {
            List<LocalTrackInfo> recoverProducers = new ArrayList<>(pendingProducers.values());
            List<LocalTrackInfo> removeFromPending = new ArrayList<>();
            for (LocalTrackInfo track : recoverProducers) {
                // Removes the matched track from the caller's list in place, using LocalTrackInfo
                // equality. Whatever is left after this loop is the set that needs a server round
                // trip.
                if (tracks.remove(track)) {
                    pendingProducers.remove(track.getLocalTrackId());
                    removeFromPending.add(track);
                }
            }

            if (!removeFromPending.isEmpty()) {
                if (callback != null) {
                    callback.onTracksUnpublished(removeFromPending);
                }
            }

            // Example: remove A (pending) and B (published). A is dropped here and reported; only
            // B reaches removeProducersInternal2.
            if (!tracks.isEmpty()) {
                RtcError result = removeProducersInternal2(tracks);
                if (result == null || result.isSuccess()) {
                    return;
                }

                Logging.e(TAG, result.toString());
                // On 20102, each track is treated as removed: dropped from producers, its sender
                // detached if found, and reported as unpublished even when no sender matched.
                if (result.getCode() == 20102) {
                    List<LocalTrackInfo> removeSuccess = new ArrayList<>();
                    for (LocalTrackInfo track : (List<LocalTrackInfo>) tracks) {
                        producers.remove(track.getLocalTrackId());
                        RtpSender rtpSender = findSenderById(peerConnection.getSenders(), track.getLocalTrackId());
                        if (rtpSender != null) {
                            peerConnection.removeTrack(rtpSender);
                        } else {
                            Logging.w(TAG, "can't find rtpSender for " + track.getLocalTrackId());
                        }
                        removeSuccess.add(track);
                    }

                    if (callback != null) {
                        callback.onTracksUnpublished(removeSuccess);
                    }
                }
                return;
            }
            // Every requested track was pending, so no signaling was needed.
            reason = "pub-tracks, skip remove pub producers all in pending";
        }

        Logging.d(TAG, reason);
    }

    public void muteProducers2(List<LocalTrackInfo> tracks) {
        Logging.d(TAG, "muteProducers()");
        if (isClosed()) {
            return;
        }
        handler.post(() -> doMuteProducers(tracks));
    }

    /**
     * Runs on the handler. For a pending track, the mute flag is applied to the track object
     * itself and never signaled. Published tracks go to muteProducersInternal, which copies the
     * flag onto the stored producer and notifies the server.
     */
    private void doMuteProducers(List tracks) {
        if (isClosed()) {
            return;
        }

        String reason;
        if (tracks == null || tracks.isEmpty()) {
            reason = "mute-tracks, skip mute empty producers";
        } else {
            // This local copy shadows the field, so the loop can remove from the caller's list
            // while iterating a snapshot of the pending tracks.
            List<LocalTrackInfo> pendingProducers = new ArrayList<>(this.pendingProducers.values());
            for (LocalTrackInfo track : pendingProducers) {
                if (tracks.remove(track)) {
                    if (track.isMuted()) {
                        track.markMuted();
                    } else {
                        track.markUnmuted();
                    }
                }
            }

            if (!tracks.isEmpty()) {
                muteProducersInternal(tracks);
                return;
            }
            reason = "mute-tracks, skip mute producers all in pending";
        }

        Logging.d(TAG, reason);
    }

    @Override
    void dispatchEvent(RtcError error) {
        Logging.e(TAG, error.toString());
        if (isClosed()) {
            return;
        }
        handler.post(() -> notifyEvent(error));
    }

    private void notifyEvent(RtcError error) {
        if (isClosed()) {
            return;
        }

        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    protected RtcError buildOfferResult() {
        Logging.d(TAG, "pub-pc, createTransportInternal()");
        try {
            boolean success = createPeerConnection2();
            if (!success) {
                // Code 20300 when the base class fails to create the connection.
                return new RtcError(20300, "fail to create peerConnection");
            }

            Logging.d(TAG, "pub-pc, createOffer");
            Result<SessionDescription> createOfferResult = createOffer(createMediaConstraints());
            if (createOfferResult.hasError()) {
                return createOfferResult.error;
            }

            Logging.d(TAG, "pub-pc, setLocalDescription");
            Result<Boolean> sldResult = setLocalDescription(createOfferResult.value);
            if (sldResult.hasError()) {
                return sldResult.error;
            }

            String description = createOfferResult.value.description;
            // PubRemoteSdp keeps this offer so that createAnswer can later mirror it against the
            // server response.
            pubRemoteSdp.setOfferSdp(description);

            Logging.d(TAG, "pub-pc, sendPubPcMessage and TransportPolicy : " + transportPolicy.name());
            JSONObject message = new JSONObject();
            JsonUtils2.safePut(message, "sdp", description);

            // The policy field is sent only for FORCE_TCP and PREFER_UDP. Any other policy omits
            // it.
            switch (transportPolicy) {
                case FORCE_TCP:
                    JsonUtils2.safePut(message, "policy", "forceTcp");
                    break;
                case PREFER_UDP:
                    JsonUtils2.safePut(message, "policy", "preferUdp");
                    break;
                default:
                    break;
            }

            long requestTime = System.currentTimeMillis();
            Result<JSONObject> remoteResult = sendSignal(SignalType.PUB_PC, message);
            // The request is timed and reported to QoS whether the signal succeeded or failed.
            QosManager2.getInstance().reportPublishPc(requestTime, System.currentTimeMillis(), null, remoteResult.error, remoteResult.value);

            if (remoteResult.hasError()) {
                return remoteResult.error;
            }

            addIceCandidates(remoteResult.value);

            Logging.d(TAG, "pub-pc, handlerPubPcResponse : " + remoteResult.value.toString());
            String localId = remoteResult.value.optString("pcid");
            // Without a pcid there is no id to wait on or adopt, so the attempt fails with 20400.
            if (TextUtils.isEmpty(localId)) {
                return new RtcError(20400, "pub-pc, can't find pcid in response!");
            }

            pubRemoteSdp.parsePubPcResponse(remoteResult.value.toString());

            Logging.d(TAG, "pub-pc, create answer");
            SessionDescription createAnswerResult = pubRemoteSdp.createAnswer();

            Logging.d(TAG, "pub-pc, setRemoteDescription");
            // No tracks are published yet, so the bandwidth limit is applied with a null track
            // collection. The wait is for ON_PUB_PC_CONNECTED carrying this pcid, for at most 6 s.
            Result<Boolean> sldConnectResult = setRemoteDescriptionAndWait(applyBandwidthLimit(createAnswerResult, null), localId);
            if (sldConnectResult.hasError()) {
                return sldConnectResult.error;
            }

            // The session id is set only after the connected notification. Until then,
            // handlePcEvent ignores notifications for this pcid.
            setSessionId(localId);
            if (callback != null) {
                callback.onTransportReady(getLocalId());
            }

            return new RtcError(0, "pub-pc, ready.");
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    @Override
    protected RtcError buildAnswerResult() {
        Logging.d(TAG, "restart-ice, restartIceInternal()");
        try {
            if (peerConnection == null) {
                return new RtcError(20300, "fail to get peerConnection");
            }

            JSONObject message = new JSONObject();
            JsonUtils2.safePut(message, "pcid", getSessionId());
            Result<JSONObject> remoteResult = sendSignal(SignalType.PUB_PC_RESTART, message);
            if (remoteResult.hasError()) {
                return remoteResult.error;
            }

            Logging.d(TAG, "restart-ice, parse response");
            pubRemoteSdp.parseRestartResponse(remoteResult.value.toString());

            MediaConstraints constraints;
            // With no producers, the base-class constraints are used. Otherwise they are rebuilt
            // from the published kinds.
            if (producers.isEmpty()) {
                constraints = createMediaConstraints();
            } else {
                boolean requestAudio = false;
                boolean requestVideo = false;
                boolean multiStream = false;
                for (LocalTrackInfo track : producers.values()) {
                    if (QNTrackKind.AUDIO.equals(track.getTrackKind())) {
                        requestAudio = true;
                    } else if (QNTrackKind.VIDEO.equals(track.getTrackKind())) {
                        // The multi-stream flag is overwritten by each video track, so the last
                        // video track in map iteration order decides it.
                        multiStream = track.isSimulcast();
                        requestVideo = true;
                    }
                }
                constraints = createConstraints(requestAudio, requestVideo, multiStream);
            }

            Logging.d(TAG, "restart-ice, createOffer");
            // Added after either constraint source is chosen, so every restart offer carries
            // IceRestart.
            constraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("IceRestart", "true"));
            Result<SessionDescription> createOfferResult = createOffer(constraints);
            if (createOfferResult.hasError()) {
                return createOfferResult.error;
            }

            Logging.d(TAG, "restart-ice, setLocalDescription");
            Result<Boolean> sldResult = setLocalDescription(createOfferResult.value);
            if (sldResult.hasError()) {
                return sldResult.error;
            }

            Logging.d(TAG, "restart-ice, create answer");
            SessionDescription createAnswerResult = pubRemoteSdp.createAnswerForOffer(createOfferResult.value.description);

            Logging.d(TAG, "restart-ice, setRemoteDescription");
            // Bandwidth limits are applied for all currently published producers.
            Result<Boolean> sldConnectResult = setRemoteDescription(applyBandwidthLimit(createAnswerResult, producers.values()));
            if (sldConnectResult.hasError()) {
                return sldConnectResult.error;
            }

            return new RtcError(0, "pub-pc, restart ice successful.");
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    @WorkerThread
    private void recoverSenders(@NonNull List<LocalTrackInfo> tracks) {
        Logging.d(TAG, "pub-tracks, recoverPeerConnect()");
        if (peerConnection == null) {
            return;
        }
        for (LocalTrackInfo track : tracks) {
            if (track.isClosed()) {
                continue;
            }
            RtpSender rtpSender = findSenderById(peerConnection.getSenders(), track.getLocalTrackId());
            if (rtpSender != null) {
                peerConnection.removeTrack(rtpSender);
            }
        }
    }

    @WorkerThread
    private RtcError addProducersInternal2(@NonNull List<LocalTrackInfo> tracks, boolean needEvent) {
        Logging.d(TAG, "pub-tracks, addProducersInternal()");
        try {
            if (peerConnection == null) {
                return new RtcError(20300, "fail to get peerConnection");
            }

            Map<String, LocalTrackInfo> publishTracks = new HashMap<>();
            boolean requestAudio = false;
            boolean requestVideo = false;
            boolean multiStream = false;
            for (LocalTrackInfo track : tracks) {
                // Closed tracks are skipped for sender creation and constraints, but they are
                // still listed in the PUB_TRACKS message below.
                if (track.isClosed()) {
                    Logging.w(TAG, "pub-tracks, producer already closed. " + track.getLocalTrackId());
                    continue;
                }

                if (track.isAudio()) {
                    requestAudio = true;
                } else if (track.isVideo()) {
                    multiStream = track.isSimulcast();
                    requestVideo = true;
                }

                // Each track uses its own local id as the single stream id. The track is also
                // passed as the encryptor observer, so audio senders get a frame encryptor.
                RtcError result = addTrackInternal(track.getMediaTrack(), Collections.singletonList(track.getLocalTrackId()), track);
                if (result.isSuccess()) {
                    publishTracks.put(track.getLocalTrackId(), track);
                }
            }

            // Nothing was added, so there is no offer or signal, and the result still counts as
            // success (code 0).
            if (publishTracks.isEmpty()) {
                return new RtcError(0, "pub-tracks, skip for empty candidates.");
            }

            Logging.d(TAG, "pub-tracks, createOffer");
            Result<SessionDescription> createOfferResult = createOffer(createConstraints(requestAudio, requestVideo, multiStream));
            if (createOfferResult.hasError()) {
                return createOfferResult.error;
            }

            Logging.d(TAG, "pub-tracks, setLocalDescription");
            Result<Boolean> sldResult = setLocalDescription(createOfferResult.value);
            if (sldResult.hasError()) {
                return sldResult.error;
            }

            Logging.d(TAG, "pub-tracks, sendPubTracksMessage");
            JSONObject message = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Every input track is serialized, including ones skipped above.
            for (LocalTrackInfo track : tracks) {
                jsonArray.put(track.toPubJson());
            }
            JsonUtils2.safePut(message, "tracks", jsonArray);
            JsonUtils2.safePut(message, "sdp", createOfferResult.value.description);
            long requestTime = System.currentTimeMillis();
            Result<JSONObject> remoteResult = sendSignal(SignalType.PUB_TRACKS, message);
            if (remoteResult.hasError()) {
                // Failure is reported with all input tracks. Success is reported later with only
                // the confirmed tracks.
                QosManager2.getInstance().reportPublishTracks(requestTime, System.currentTimeMillis(), tracks, remoteResult.error);
                return remoteResult.error;
            }

            JSONArray tracksArray = remoteResult.value.optJSONArray("tracks");
            // An empty or missing tracks array fails with 20400 before any remote description is
            // set.
            if (tracksArray == null || tracksArray.length() == 0) {
                return new RtcError(20400, "pub-tracks, response empty tracks");
            }

            Logging.d(TAG, "pub-tracks, create answer");
            SessionDescription createAnswerResult = pubRemoteSdp.createAnswerForOffer(createOfferResult.value.description);

            Logging.d(TAG, "pub-tracks, setRemoteDescription");
            // The bandwidth limits cover existing producers plus the new tracks. The set removes
            // duplicates for tracks being republished.
            Set<LocalTrackInfo> allLocalTracks = new HashSet<>(producers.values());
            allLocalTracks.addAll(tracks);
            sldResult = setRemoteDescription(applyBandwidthLimit(createAnswerResult, allLocalTracks));
            if (sldResult.hasError()) {
                return sldResult.error;
            }

            List<LocalTrackInfo> addedTracks = new ArrayList<>();

            // Entries are matched by localid. Example: A and B are sent, the reply has A with
            // status true and B with status false. Only A gets its trackid, enters producers and
            // is reported; B is logged.
            for (int i = 0; i < tracksArray.length(); i++) {
                JSONObject track = tracksArray.optJSONObject(i);
                if (track == null) {
                    continue;
                }
                String localId = track.optString("localid");
                String trackId = track.optString("trackid");
                boolean status = track.optBoolean("status");
                if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(trackId)) {
                    Logging.w(TAG, "pub-tracks, hash no localid or trackid");
                    continue;
                }

                String reason = null;
                if (!status) {
                    reason = "pub-tracks, status fail for track it's localId: " + localId;
                } else {
                    LocalTrackInfo publishedTrack = publishTracks.get(localId);
                    if (publishedTrack != null) {
                        publishedTrack.setTrackId(trackId);
                        producers.put(publishedTrack.getLocalTrackId(), publishedTrack);
                        addedTracks.add(publishedTrack);
                    } else {
                        reason = "pub-tracks, can't find track. localId : " + localId;
                    }
                }

                if (reason != null) {
                    Logging.e(TAG, reason);
                }
            }

            // After renegotiation, each video sender gets its encoding parameters. A failed
            // setParameters is only logged.
            for (LocalTrackInfo track : tracks) {
                if (track.isVideo()) {
                    RtpSender rtpSender = findSenderById(peerConnection.getSenders(), track.getLocalTrackId());
                    if (rtpSender != null) {
                        RtpParameters parameters = rtpSender.getParameters();
                        applyEncodingParameters(track, parameters);
                        if (!rtpSender.setParameters(parameters)) {
                            Logging.e(TAG, "RtpSender.setParameters to " + track.getLocalTrackId() + " failed.");
                        }
                    } else {
                        Logging.w(TAG, "can't find rtpSender for " + track.getLocalTrackId());
                    }
                }
            }

            // Reported with only the tracks the server confirmed.
            QosManager2.getInstance().reportPublishTracks(requestTime, System.currentTimeMillis(), addedTracks, remoteResult.error);

            // No event fires when needEvent is false or nothing was confirmed, though the result
            // is still success.
            if (needEvent && callback != null && !addedTracks.isEmpty()) {
                callback.onTracksPublished(addedTracks);
            }
            return new RtcError(0, "pub-tracks successful.");
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }

        return null;
    }

    /**
     * Turns each sender encoding into a layer on the track, and puts the track's max bitrate on
     * the last encoding. With one encoding, the layer is HIGH. Otherwise encoding i takes
     * QNTrackProfile.values()[i]. Example: three encodings get profiles 0, 1 and 2 in declaration
     * order, and the bitrate cap goes on index 2.
     */
    private void applyEncodingParameters(LocalTrackInfo track, RtpParameters parameters) {
        QNTrackProfile[] profiles = QNTrackProfile.values();
        boolean isSingle = parameters.encodings.size() == 1;
        for (int i = 0; i < parameters.encodings.size(); i++) {
            RtpParameters.Encoding encoding = parameters.encodings.get(i);
            if (i == parameters.encodings.size() - 1) {
                encoding.maxBitrateBps = track.getMaxBitrate();
            }

            ProducerLayer layer = new ProducerLayer(isSingle ? QNTrackProfile.HIGH : profiles[i], encoding.ssrc);
            track.addLayer(layer);
        }
    }

    @WorkerThread
    private RtcError removeProducersInternal2(@NonNull List<LocalTrackInfo> tracks) {
        Logging.d(TAG, "pub-tracks, removeProducersInternal()");
        try {
            if (peerConnection == null) {
                return new RtcError(20300, "fail to get peerConnection");
            }

            List<LocalTrackInfo> removeSuccess = new ArrayList<>();
            Map<String, LocalTrackInfo> candidates = new HashMap<>();
            for (LocalTrackInfo track : tracks) {
                // Keyed by the server-assigned track id, because the response identifies tracks by
                // trackid rather than by local id.
                candidates.put(track.getTrackId(), track);
            }

            Logging.d(TAG, "unpub-tracks, sendUnPubTracksMessage");
            JSONObject message = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (LocalTrackInfo track : tracks) {
                jsonArray.put(track.toUnpubJson());
            }
            JsonUtils2.safePut(message, "tracks", jsonArray);

            long requestTime = System.currentTimeMillis();
            Result<JSONObject> remoteResult = sendSignal(SignalType.UNPUB_TRACKS, message);
            // Reported to QoS before the error check, so both outcomes are recorded.
            QosManager2.getInstance().reportUnpublishTracks(requestTime, System.currentTimeMillis(), tracks, remoteResult.error);
            if (remoteResult.hasError()) {
                return remoteResult.error;
            }

            JSONArray tracksArray = remoteResult.value.optJSONArray("tracks");
            if (tracksArray == null || tracksArray.length() == 0) {
                return new RtcError(20400, "unpub-tracks, response empty tracks");
            }

            for (int i = 0; i < tracksArray.length(); i++) {
                JSONObject track = tracksArray.optJSONObject(i);
                String reason = null;
                if (track == null) {
                    reason = "dummy track info";
                } else {
                    // A response entry whose trackid matches no candidate is only logged. Such
                    // tracks stay in producers and are not reported as removed.
                    LocalTrackInfo candidate = candidates.get(track.optString("trackid"));
                    if (candidate != null) {
                        producers.remove(candidate.getLocalTrackId());
                        RtpSender rtpSender = findSenderById(peerConnection.getSenders(), candidate.getLocalTrackId());
                        if (rtpSender != null) {
                            peerConnection.removeTrack(rtpSender);
                        } else {
                            Logging.w(TAG, "can't find rtpSender for " + candidate.getLocalTrackId());
                        }
                        removeSuccess.add(candidate);
                    } else {
                        reason = "can't find producer from candidates";
                    }
                }

                if (reason != null) {
                    Logging.w(TAG, reason);
                }
            }

            Logging.d(TAG, "unpub-tracks, createOffer");
            MediaConstraints constraints;
            // The constraints are rebuilt from the producers that remain after removal, the same
            // way as in the ICE restart.
            if (producers.isEmpty()) {
                constraints = createMediaConstraints();
            } else {
                boolean requestAudio = false;
                boolean requestVideo = false;
                boolean multiStream = false;
                for (LocalTrackInfo track : producers.values()) {
                    if (QNTrackKind.AUDIO.equals(track.getTrackKind())) {
                        requestAudio = true;
                    } else if (QNTrackKind.VIDEO.equals(track.getTrackKind())) {
                        multiStream = track.isSimulcast();
                        requestVideo = true;
                    }
                }
                constraints = createConstraints(requestAudio, requestVideo, multiStream);
            }

            // Only the local description is updated. A failure here returns before
            // onTracksUnpublished, even though producers and senders were already removed.
            Result<SessionDescription> createOfferResult = createOffer(constraints);
            if (createOfferResult.hasError()) {
                return createOfferResult.error;
            }

            Logging.d(TAG, "unpub-tracks, setLocalDescription");
            Result<Boolean> sldResult = setLocalDescription(createOfferResult.value);
            if (sldResult.hasError()) {
                return sldResult.error;
            }

            if (callback != null) {
                callback.onTracksUnpublished(removeSuccess);
            }

            return new RtcError(0, "pub-tracks successful.");
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }

        return null;
    }

    @WorkerThread
    private void muteProducersInternal(List<LocalTrackInfo> tracks) {
        List<LocalTrackInfo> muteTracks = new ArrayList<>();
        for (LocalTrackInfo track : tracks) {
            LocalTrackInfo compare = producers.get(track.getLocalTrackId());
            if (compare == null) {
                Logging.w(TAG, "mute-tracks, can't find track");
                continue;
            }

            if (track.isMuted()) {
                compare.markMuted();
            } else {
                compare.markUnmuted();
            }

            muteTracks.add(compare);
        }
        if (muteTracks.isEmpty()) {
            return;
        }

        try {
            Logging.d(TAG, "mute-tracks, sendMuteTracksNotify()");
            JSONObject message = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The message is built from the input list, so it also includes tracks that were not
            // found in producers.
            for (LocalTrackInfo track : tracks) {
                jsonArray.put(track.toMuteJson());
            }
            JsonUtils2.safePut(message, "tracks", jsonArray);

            long requestTime = System.currentTimeMillis();
            Result<JSONObject> response = sendSignal(SignalType.MUTE_TRACKS, message);
            // QoS gets only the producers actually updated.
            QosManager2.getInstance().reportMuteTracks(requestTime, System.currentTimeMillis(), muteTracks, response.error);

            if (response.hasError()) {
                Logging.d(TAG, response.error.toString());
            }
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
        }

        if (callback != null) {
            callback.onTracksMuted(muteTracks);
        }
    }

    @Override
    protected void releaseResources() {
        Logging.d(TAG, "pub-pc, closeTransportInternal()");
        if (TextUtils.isEmpty(getSessionId())) {
            return;
        }

        JSONObject message = new JSONObject();
        JsonUtils2.safePut(message, "pcid", getSessionId());
        signaling.sendNotify(SignalType.PUB_PC_CLOSE, message);
        producers.clear();
        pendingProducers.clear();
    }

    @Override
    protected void onRecover() {
        if (pendingProducers.isEmpty()) {
            return;
        }

        List<LocalTrackInfo> recoverProducers = new ArrayList<>(pendingProducers.values());
        Logging.d(TAG, "handlePendingTracks(), recover pending producers");
        addProducers2(recoverProducers, true);
        pendingProducers.clear();

        if (listener != null) {
            listener.onRepublish(recoverProducers);
        }
    }

    @Override
    protected void republish() {
        List<LocalTrackInfo> consumerList = new ArrayList<>(producers.values());
        if (!consumerList.isEmpty()) {
            Logging.d(TAG, "autoReconnectInternal(), recover published tracks");
            addProducers2(consumerList, false);
        }
    }

    /**
     * Linear search matching the sender id against the given id. Returns null for a null or empty
     * list, or when nothing matches.
     */
    private RtpSender findSenderById(final List<RtpSender> senders, final String trackId) {
        if (senders == null || senders.isEmpty()) {
            return null;
        }

        for (RtpSender sender : senders) {
            if (trackId.equals(sender.id())) {
                return sender;
            }
        }
        return null;
    }

    /**
     * Adds the track to the connection. Only audio senders get a frame encryptor, and only when an
     * observer is given. A sender with no track, or an IllegalStateException from the connection,
     * gives code 10064. Success is logged to the event logger when one exists.
     */
    private RtcError addTrackInternal(final MediaStreamTrack track, List<String> mediaStreamIds, final FrameEncryptorImpl.EncryptorObserver encryptorMute) {
        try {
            RtpSender rtpSender = peerConnection.addTrack(track, mediaStreamIds);
            if (track.kind().equals("audio") && encryptorMute != null) {
                FrameEncryptorImpl frameEncryptorImpl = new FrameEncryptorImpl(encryptorMute);
                rtpSender.setFrameEncryptor(frameEncryptorImpl);
            }
            final MediaStreamTrack sender = rtpSender.track();
            if (sender == null) {
                return new RtcError(10064, "add track empty result !");
            }

            if (eventLogger != null) {
                eventLogger.reportRaw("addTrack", getLocalId(),
                        System.currentTimeMillis(), QosTraceUploader.trackToJson(sender.id(), mediaStreamIds));
            }
        } catch (IllegalStateException e) {
            Logging.e(TAG, "add track " + mediaStreamIds + " exception: " + e.toString());
            return new RtcError(10064, "add track exception: " + e.toString());
        }

        return new RtcError(0, "add track successful.");
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {

    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        super.onIceConnectionChange(newState);
        QosManager2.getInstance().reportIceConnectionState(true, newState.ordinal(), newState.name(), getSessionId());
    }

    @WorkerThread
    private Result<Boolean> setRemoteDescriptionAndWait(SessionDescription description, String localId) throws InterruptedException {
        if (eventLogger != null) {
            eventLogger.reportRaw("setRemoteDescription", getLocalId(),
                    System.currentTimeMillis(), QosTraceUploader.sessionDescriptionToJson(description));
        }
        CountDownLatch latch = new CountDownLatch(1);
        Result<Boolean> result = new Result<>();
        NotifyListener eventListener = (marker, message) -> handleConnectedEvent(localId, result, latch, marker, message);
        List<SignalType> filterMarker = Arrays.asList(SignalType.ON_PUB_PC_CONNECTED, SignalType.ON_PUB_PC_DISCONNECTED);
        signaling.addListener(new HashSet<>(filterMarker), eventListener);

        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
            }

            @Override
            public void onSetSuccess() {
                Logging.d(TAG, "pub-pc, setRemoteDescription success");
                if (eventLogger != null) {
                    eventLogger.reportQuoted("setRemoteDescriptionOnSuccess", getLocalId(),
                            System.currentTimeMillis(), "");
                }
            }

            @Override
            public void onCreateFailure(String message) {
            }

            @Override
            public void onSetFailure(String message) {
                result.error = new RtcError(20300, message);
                latch.countDown();
            }
        }, description);
        // The boolean from await is ignored. A timeout shows only as both result fields still
        // being null.
        latch.await(6000L, TimeUnit.MILLISECONDS);
        signaling.removeListener(eventListener);
        // no response: error timeout
        if (result.value == null && result.error == null) {
            result.error = new RtcError(20102, "no pub-pc connected notification");
        }
        return result;
    }

    /**
     * Compares the pcid with localId, not the session id, which is not yet set during creation. A
     * connected notification sets value true; a disconnected one sets error 20300. Either releases
     * the latch. Other pcids are logged and ignored.
     */
    private static void handleConnectedEvent(String localId, Result<Boolean> result, CountDownLatch latch, SignalType type, JSONObject message) {
        String pcid = message.optString("pcid");
        if (!TextUtils.isEmpty(pcid) && pcid.equals(localId)) {
            Logging.d(TAG, "pub-pc, " + type.getValue());
            if (type == SignalType.ON_PUB_PC_CONNECTED) {
                result.value = true;
            } else {
                result.error = new RtcError(20300, "pub-pc, " + type.getValue());
            }
            latch.countDown();
        } else {
            Logging.d(TAG, "pub-pc, receive message doesn't belong to me.");
        }
    }

    @Override
    void onTick() {
        if (peerConnection == null || callback == null) {
            return;
        }

        List<LocalTrackInfo> tracks = new ArrayList<>(producers.values());
        requestStats(tracks);
    }
}

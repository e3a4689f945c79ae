/*
 * Uses a short-lived WebRTC peer connection only to produce a local offer description. connect
 * builds a connection with no ICE servers, bundled media and required RTCP mux, then requests an
 * offer that receives audio and video. The library answers through the SdpObserver methods on this
 * object. On success the connection is disposed before the offer is handed to the SessionCallback;
 * on failure it is disposed and an RtcError is reported. The PeerConnection.Observer methods are
 * empty, and after release no callback is reached because the callback reference is null.
 */
package com.qiniu.droid.rtc.engine;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerConnectionClient implements PeerConnection.Observer, SdpObserver {
    private SessionCallback callback;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;

    public PeerConnectionClient(SessionCallback callback, PeerConnectionFactory factory) {
        this.callback = callback;
        this.factory = factory;
    }

    @WorkerThread
    public void connect() {
        // Empty list, so no STUN or TURN servers are configured for this connection.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        // This object is passed as the observer; a null result is handled in the else branch
        // below.
        peerConnection = factory.createPeerConnection(rtcConfig, this);

        if (peerConnection != null) {
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            // Offer creation is asynchronous; the result arrives in onCreateSuccess or
            // onCreateFailure on this object.
            peerConnection.createOffer(this, constraints);
        } else {
            // Reaches the callback only if release has not already cleared it.
            reportError(new RtcError(20300, "device, can't get peerConnection"));
        }
    }

    /**
     * After release the factory reference is null, so connect must not be called again on this
     * instance.
     */
    public void release() {
        disposePeerConnection();

        callback = null;
        factory = null;
    }

    private void reportError(@NonNull final RtcError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    private void disposePeerConnection() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    ////////////// Overrides of PeerConnection.Observer ////////////////

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {

    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {

    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {

    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }

    @Override
    public void onAddStream(MediaStream stream) {

    }

    @Override
    public void onRemoveStream(MediaStream stream) {

    }

    @Override
    public void onDataChannel(DataChannel dc) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {

    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {

    }

    //////////// Overrides of SdpObserver ////////////////

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Logging.d("RTCDevice", "onCreateSuccess()");

        // The connection is disposed as soon as the offer exists, so the description is delivered
        // with no live connection behind it.
        disposePeerConnection();
        if (callback != null) {
            callback.onDescription(sessionDescription);
        }
    }

    @Override
    public void onSetSuccess() {

    }

    @Override
    public void onCreateFailure(String errorMessage) {
        Logging.d("RTCDevice", "onCreateFailure() " + errorMessage);

        disposePeerConnection();

        // Uses the same code as the creation failure in connect, with the library's message
        // appended.
        reportError(new RtcError(20300, "device, " + errorMessage));
    }

    @Override
    public void onSetFailure(String s) {

    }

    /**
     * Adds offer delivery to the error reporting inherited from ErrorCallback.
     */
    public interface SessionCallback extends ErrorCallback {

        void onDescription(SessionDescription description);
    }
}

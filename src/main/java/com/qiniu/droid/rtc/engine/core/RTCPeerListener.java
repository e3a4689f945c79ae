/*
 * Callback contract for the old peer connection events; every event carries the RTCPeerConnection
 * it came from. Implementers must supply the eight abstract handlers. The defaulted methods with
 * other names only forward to those handlers, so both names reach the same code unless a default
 * is overridden.
 */
package com.qiniu.droid.rtc.engine.core;

import com.qiniu.droid.rtc.QNStatisticsReport;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Events of the old connections; the names RTCCore and RTCPeerConnection call go to the matching events
 */
public interface RTCPeerListener {
    void onLocalDescription(SessionDescription localSdp, RTCPeerConnection peerConnection);

    void onIceCandidate(IceCandidate candidate, RTCPeerConnection peerConnection);

    void onIceCandidatesRemoved(IceCandidate[] candidates, RTCPeerConnection peerConnection);

    void onIceConnectionChange(PeerConnection.IceConnectionState state, RTCPeerConnection peerConnection);

    void onRemoteStreamAdded(MediaStream stream, RTCPeerConnection peerConnection);

    void onRemoteStreamRemoved(MediaStream stream, RTCPeerConnection peerConnection);

    void onPeerConnectionError(String error, RTCPeerConnection peerConnection);

    void onStatisticsReport(QNStatisticsReport statistics, RTCPeerConnection peerConnection);

    /**
     * No-op defaults. Implementers override these only when they need to react to initialization
     * or to all connections being cleared.
     */
    default void onInitialized() {
    }

    default void onConnectionsCleared() {
    }

    /**
     * Overriding onLocalDescriptionSet stops the forwarding to onLocalDescription for callers that
     * use this name.
     */
    default void onLocalDescriptionSet(SessionDescription localSdp, RTCPeerConnection peerConnection) {
        onLocalDescription(localSdp, peerConnection);
    }

    /**
     * SDP errors and general errors (onError) both end in onPeerConnectionError, so one handler
     * there sees both kinds unless either default is overridden.
     */
    default void onSdpError(String error, RTCPeerConnection peerConnection) {
        onPeerConnectionError(error, peerConnection);
    }

    default void onIceConnectionStateChanged(PeerConnection.IceConnectionState state, RTCPeerConnection peerConnection) {
        onIceConnectionChange(state, peerConnection);
    }

    default void onAddStream(MediaStream stream, RTCPeerConnection peerConnection) {
        onRemoteStreamAdded(stream, peerConnection);
    }

    default void onRemoveStream(MediaStream stream, RTCPeerConnection peerConnection) {
        onRemoteStreamRemoved(stream, peerConnection);
    }

    default void onError(String error, RTCPeerConnection peerConnection) {
        onPeerConnectionError(error, peerConnection);
    }
}

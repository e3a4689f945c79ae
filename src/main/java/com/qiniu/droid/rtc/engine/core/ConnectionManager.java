/*
 * Creates WebRTC peer connections from one shared factory and setting, and keeps them in a
 * concurrent map keyed by id so callers can look one up, list them, or close and drop them. Each
 * RTCPeerConnection wrapper is built first and passed to the factory as the observer. It then
 * receives its native PeerConnection, and only a wrapper that got one is stored.
 */
package com.qiniu.droid.rtc.engine.core;

import com.qiniu.droid.rtc.QNRTCSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * Old API: connections managed by id
 */
public class ConnectionManager {
    private final QNRTCSetting setting;
    private final PeerConnectionFactory factory;
    private final Map<String, RTCPeerConnection> connections = new ConcurrentHashMap<>();

    public ConnectionManager(QNRTCSetting setting, PeerConnectionFactory factory) {
        this.setting = setting;
        this.factory = factory;
    }

    /**
     * Returns null when the factory cannot create the connection
     */
    public RTCPeerConnection createConnection(LinkedList<PeerConnection.IceServer> iceServers, MediaConstraints constraints, String id) {
        RTCPeerConnection connection = new RTCPeerConnection(id, setting);
        // The ice server list is copied into a new ArrayList, so later changes to the caller's
        // LinkedList do not reach the config. All media is bundled on one transport, and RTCP
        // multiplexing is required.
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(new ArrayList<>(iceServers));
        config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        PeerConnection peerConnection = factory.createPeerConnection(config, connection);
        // When no native connection is returned, the wrapper is closed and never stored. The map
        // therefore holds only wrappers that have a native peer.
        if (peerConnection == null) {
            connection.close();
            return null;
        }
        connection.setPeerConnection(peerConnection);
        // Map.put replaces any existing entry with the same id, and the replaced wrapper is not
        // closed here.
        connections.put(id, connection);
        return connection;
    }

    public RTCPeerConnection getConnection(String id) {
        return connections.get(id);
    }

    public Collection<RTCPeerConnection> getConnections() {
        // Returns a snapshot list, so callers can iterate it while connections are added or
        // removed.
        return new ArrayList<>(connections.values());
    }

    public void removeConnection(String id) {
        RTCPeerConnection connection = connections.remove(id);
        if (connection != null) {
            connection.close();
        }
    }

    public void closeAllConnections() {
        // Each wrapper is closed before the map is emptied.
        for (RTCPeerConnection connection : connections.values()) {
            connection.close();
        }
        connections.clear();
    }
}

/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Writes and reads SDP text (one m-section per transceiver, unified plan) and, once both descriptions
 * are set, runs a plain ICE check: one UDP datagram "remoteUfrag:localUfrag" to the remote host
 * candidate, whose answer makes the connection CONNECTED (else FAILED). No media flows.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum KeyType { RSA, ECDSA }
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public static class IceServer {
        public final List<String> urls;

        public IceServer(String uri) {
            this.urls = Collections.singletonList(uri);
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public KeyType keyType = KeyType.ECDSA;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /** One m-section: a local sender, and whether the remote side sends on it. */
    private static class Section {
        String mid;
        String kind;
        RtpSender sender;
        boolean everSent;
        boolean recv;
        List<String> codecs = new ArrayList<>();
    }

    /** An m-section read from SDP text. */
    private static class Parsed {
        String mid, kind, direction = "sendrecv", streamId, trackId, ufrag;
        List<String> codecs = new ArrayList<>();
        List<String> candidates = new ArrayList<>();
    }

    private static final Random RANDOM = new Random();
    private static final String[] AUDIO_CODECS = {"111 opus/48000/2"};
    private static final String[] VIDEO_CODECS = {"96 VP8/90000", "102 H264/90000"};

    private final Observer observer;
    private final List<Section> sections = new ArrayList<>();
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, RtpReceiver> receivers = new HashMap<>();
    private final String ufrag = token(8);
    private final String pwd = token(24);
    private final long sessionId = Math.abs(RANDOM.nextLong());
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String checkedUfrag;
    private Thread iceThread;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean disposed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    private static String token(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        for (String kind : new String[]{"audio", "video"}) {
            String wanted = constraints == null ? null : constraints.get(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
            boolean receive = "true".equals(wanted);
            boolean found = false;
            for (Section s : sections) {
                if (s.kind.equals(kind)) {
                    found = true;
                    if (wanted != null) s.recv = receive;
                }
            }
            if (!found && receive) newSection(kind).recv = true;
        }
        StringBuilder sdp = header();
        for (Section s : sections) {
            String direction = s.sender != null ? (s.recv ? "sendrecv" : "sendonly") : (s.recv ? "recvonly" : "inactive");
            appendSection(sdp, s.kind, s.mid, direction, "actpass", defaultCodecs(s.kind), s.sender);
        }
        // The observer is called at once, inside this lock; the library answers later on its
        // signaling thread.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
            return;
        }
        StringBuilder sdp = header();
        for (Parsed p : parse(remoteDescription.description)) {
            Section s = section(p.mid, p.kind);
            boolean remoteSends = p.direction.equals("sendrecv") || p.direction.equals("sendonly");
            boolean remoteRecvs = p.direction.equals("sendrecv") || p.direction.equals("recvonly");
            boolean send = remoteRecvs && s.sender != null;
            String direction = send ? (remoteSends ? "sendrecv" : "sendonly") : (remoteSends ? "recvonly" : "inactive");
            appendSection(sdp, p.kind, p.mid, direction, "active", p.codecs, send ? s.sender : null);
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (this) {
            localDescription = sdp;
        }
        // Nothing is validated and a signaling change is always reported; the library can fail
        // through onSetFailure.
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        maybeStartIce();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        List<Parsed> parsed = parse(sdp.description);
        if (parsed.isEmpty()) {
            sdpObserver.onSetFailure("SessionDescription has no media section");
            return;
        }
        List<RtpReceiver> added = new ArrayList<>();
        List<MediaStream> addedStreams = new ArrayList<>();
        synchronized (this) {
            remoteDescription = sdp;
            List<String> live = new ArrayList<>();
            for (Parsed p : parsed) {
                Section s = section(p.mid, p.kind);
                s.codecs = p.codecs;
                boolean remoteSends = p.direction.equals("sendrecv") || p.direction.equals("sendonly");
                if (sdp.type == SessionDescription.Type.OFFER) s.recv = remoteSends;
                for (String c : p.candidates) remoteCandidates.add(new IceCandidate(p.mid, parsed.indexOf(p), c));
                if (!remoteSends || p.trackId == null) continue;
                live.add(p.trackId);
                if (receivers.containsKey(p.trackId)) continue;
                MediaStreamTrack track = p.kind.equals("audio") ? new AudioTrack(p.trackId) : new VideoTrack(p.trackId);
                RtpReceiver receiver = new RtpReceiver(track);
                receivers.put(p.trackId, receiver);
                MediaStream stream = new MediaStream(p.streamId == null ? "-" : p.streamId);
                if (track instanceof AudioTrack) stream.addTrack((AudioTrack) track);
                else stream.addTrack((VideoTrack) track);
                added.add(receiver);
                addedStreams.add(stream);
            }
            for (String id : new ArrayList<>(receivers.keySet())) {
                if (!live.contains(id)) receivers.remove(id).track().dispose();
            }
        }
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        // Only onAddTrack is called, not the library's unified-plan onTrack; a track dropped from
        // the remote description is disposed without any callback.
        for (int i = 0; i < added.size(); i++) {
            observer.onAddTrack(added.get(i), new MediaStream[]{addedStreams.get(i)});
        }
        sdpObserver.onSetSuccess();
        maybeStartIce();
    }

    /**
     * Only queues it; the check starts when a description is set and tries the last candidate
     * queued by then, while the library checks each candidate as it arrives.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
        return true;
    }

    /**
     * onRenegotiationNeeded is never called here; the library fires it when a track is added or
     * removed.
     */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (disposed) throw new IllegalStateException("PeerConnection is disposed");
        for (Section s : sections) {
            if (s.sender != null && s.sender.track() == track) throw new IllegalStateException("Track already added");
        }
        Section target = null;
        for (Section s : sections) {
            if (s.kind.equals(track.kind()) && s.sender == null && !s.everSent) {
                target = s;
                break;
            }
        }
        if (target == null) target = newSection(track.kind());
        // Only the first stream id is kept; the library keeps them all.
        target.sender = new RtpSender(track, streamIds.isEmpty() ? "-" : streamIds.get(0));
        target.everSent = true;
        return target.sender;
    }

    public synchronized boolean removeTrack(RtpSender sender) {
        for (Section s : sections) {
            if (s.sender == sender) {
                // The sender drops out of getSenders; in the library it stays listed, with a null
                // track.
                s.sender = null;
                return true;
            }
        }
        return false;
    }

    public synchronized List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (Section s : sections) if (s.sender != null) senders.add(s.sender);
        return senders;
    }

    /**
     * The library rejects this call under unified plan; here it adds each track through addTrack
     * and always returns true.
     */
    public boolean addStream(MediaStream stream) {
        List<String> ids = Collections.singletonList(stream.getId());
        for (AudioTrack t : stream.audioTracks) addTrack(t, ids);
        for (VideoTrack t : stream.videoTracks) addTrack(t, ids);
        localStreams.add(stream);
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        for (Section s : sections) {
            if (s.sender != null && stream.getId().equals(s.sender.streamId)) s.sender = null;
        }
        localStreams.remove(stream);
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    /** Statistics of the senders and receivers; all counters are 0, as no media flows. */
    public void getStats(RTCStatsCollectorCallback callback) {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> map = new HashMap<>();
        List<MediaStreamTrack> tracks = new ArrayList<>();
        List<Long> ssrcs = new ArrayList<>();
        List<Boolean> outbound = new ArrayList<>();
        synchronized (this) {
            for (RtpSender s : getSenders()) {
                tracks.add(s.track());
                ssrcs.add(s.ssrc);
                outbound.add(true);
            }
            for (RtpReceiver r : receivers.values()) {
                tracks.add(r.track());
                ssrcs.add(0L);
                outbound.add(false);
            }
        }
        // Ids come from list position and receivers report ssrc 0, unlike the library; the report
        // is delivered at once on the calling thread.
        for (int i = 0; i < tracks.size(); i++) {
            String trackStatsId = "RTCMediaStreamTrack_" + i;
            Map<String, Object> t = new HashMap<>();
            t.put("trackIdentifier", tracks.get(i).id());
            t.put("kind", tracks.get(i).kind());
            map.put(trackStatsId, new RTCStats(now, "track", trackStatsId, t));
            Map<String, Object> rtp = new HashMap<>();
            rtp.put("trackId", trackStatsId);
            rtp.put("ssrc", ssrcs.get(i));
            rtp.put("kind", tracks.get(i).kind());
            rtp.put(outbound.get(i) ? "bytesSent" : "bytesReceived", java.math.BigInteger.ZERO);
            rtp.put(outbound.get(i) ? "packetsSent" : "packetsReceived", 0L);
            String rtpId = (outbound.get(i) ? "RTCOutboundRTP_" : "RTCInboundRTP_") + i;
            map.put(rtpId, new RTCStats(now, outbound.get(i) ? "outbound-rtp" : "inbound-rtp", rtpId, rtp));
        }
        callback.onStatsDelivered(new RTCStatsReport(now, map));
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // Always an empty report, delivered at once.
        statsObserver.onComplete(new StatsReport[0]);
        return true;
    }

    public void close() {
        // The same as dispose; in the library close ends the session and dispose also frees it.
        dispose();
    }

    public void dispose() {
        Thread t;
        synchronized (this) {
            if (disposed) return;
            disposed = true;
            t = iceThread;
            for (RtpReceiver r : receivers.values()) r.track().dispose();
            receivers.clear();
            sections.clear();
        }
        if (t != null) t.interrupt();
        iceState = IceConnectionState.CLOSED;
    }

    private Section newSection(String kind) {
        Section s = new Section();
        s.mid = String.valueOf(sections.size());
        s.kind = kind;
        sections.add(s);
        return s;
    }

    private Section section(String mid, String kind) {
        for (Section s : sections) if (s.mid.equals(mid)) return s;
        Section s = newSection(kind);
        s.mid = mid;
        return s;
    }

    private static List<String> defaultCodecs(String kind) {
        List<String> list = new ArrayList<>();
        for (String c : kind.equals("audio") ? AUDIO_CODECS : VIDEO_CODECS) list.add(c);
        return list;
    }

    private StringBuilder header() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\no=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        sdp.append("a=group:BUNDLE");
        for (Section s : sections) sdp.append(' ').append(s.mid);
        sdp.append("\r\na=msid-semantic: WMS\r\n");
        return sdp;
    }

    private void appendSection(StringBuilder sdp, String kind, String mid, String direction, String setup, List<String> codecs, RtpSender sender) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
        for (String c : codecs) sdp.append(' ').append(c.substring(0, c.indexOf(' ')));
        sdp.append("\r\nc=IN IP4 0.0.0.0\r\n");
        sdp.append("a=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\n");
        sdp.append("a=ice-options:trickle\r\n");
        sdp.append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n");
        sdp.append("a=setup:").append(setup).append("\r\na=mid:").append(mid).append("\r\n");
        sdp.append("a=").append(direction).append("\r\n");
        if (sender != null) sdp.append("a=msid:").append(sender.streamId).append(' ').append(sender.track().id()).append("\r\n");
        sdp.append("a=rtcp-mux\r\n");
        for (String c : codecs) sdp.append("a=rtpmap:").append(c).append("\r\n");
        if (sender != null) sdp.append("a=ssrc:").append(sender.ssrc).append(" cname:").append(ufrag).append("\r\n");
    }

    private String fingerprint() {
        StringBuilder sb = new StringBuilder();
        // Not a certificate hash as in the library: byte i is byte (i mod 4) of h, counted from
        // the low end, XOR i; byte 5 is bits 8 to 15 of h XOR 5.
        int h = (int) sessionId;
        for (int i = 0; i < 32; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", (h >>> (i % 4) * 8) & 0xFF ^ i));
        }
        return sb.toString();
    }

    private static List<Parsed> parse(String text) {
        List<Parsed> list = new ArrayList<>();
        String sessionUfrag = null;
        Parsed cur = null;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("m=")) {
                cur = new Parsed();
                cur.kind = line.substring(2, line.indexOf(' '));
                cur.ufrag = sessionUfrag;
                list.add(cur);
            } else if (line.startsWith("a=ice-ufrag:")) {
                if (cur == null) sessionUfrag = line.substring(12);
                else cur.ufrag = line.substring(12);
            } else if (cur == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                cur.mid = line.substring(6);
            } else if (line.startsWith("a=msid:")) {
                String[] parts = line.substring(7).split(" ");
                cur.streamId = parts[0];
                cur.trackId = parts.length > 1 ? parts[1] : parts[0];
            } else if (line.startsWith("a=rtpmap:")) {
                cur.codecs.add(line.substring(9));
            } else if (line.startsWith("a=candidate:")) {
                cur.candidates.add(line.substring(2));
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                cur.direction = line.substring(2);
            }
        }
        for (int i = 0; i < list.size(); i++) if (list.get(i).mid == null) list.get(i).mid = String.valueOf(i);
        return list;
    }

    /** Starts the check when both descriptions are set and the remote side (or its ufrag) is new. */
    private void maybeStartIce() {
        String remoteUfrag;
        IceCandidate candidate;
        synchronized (this) {
            // No local candidates are gathered, so onIceCandidate and onIceGatheringChange never
            // fire, unlike the library.
            if (disposed || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()) return;
            List<Parsed> parsed = parse(remoteDescription.description);
            remoteUfrag = parsed.get(0).ufrag;
            if (remoteUfrag == null || remoteUfrag.equals(checkedUfrag)) return;
            checkedUfrag = remoteUfrag;
            candidate = remoteCandidates.get(remoteCandidates.size() - 1);
            iceThread = new Thread(() -> check(remoteUfrag, candidate), "ice-" + ufrag);
        }
        iceThread.setDaemon(true);
        iceThread.start();
    }

    private void check(String remoteUfrag, IceCandidate candidate) {
        setIceState(IceConnectionState.CHECKING);
        // "candidate:<foundation> <component> <protocol> <priority> <ip> <port> typ host"
        String[] f = candidate.sdp.split(" ");
        boolean ok = false;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(500);
            // A plain text request, not STUN as in the library; nothing in this class replies to
            // one, so the far end must send back this side's ufrag, a colon and its own.
            byte[] request = (remoteUfrag + ":" + ufrag).getBytes(StandardCharsets.UTF_8);
            InetAddress address = InetAddress.getByName(f[4]);
            int port = Integer.parseInt(f[5]);
            // At most 10 sends with 500 ms waits, so silence gives FAILED after about 5 seconds; a
            // candidate with too few fields or a bad host fails at once.
            for (int i = 0; i < 10 && !ok && !disposed; i++) {
                socket.send(new DatagramPacket(request, request.length, address, port));
                try {
                    byte[] buf = new byte[256];
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    socket.receive(reply);
                    ok = new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8).equals(ufrag + ":" + remoteUfrag);
                } catch (java.net.SocketTimeoutException ignored) {
                }
            }
        } catch (Exception e) {
            Logging.w("PeerConnection", "ice check failed: " + e);
        }
        if (!disposed) setIceState(ok ? IceConnectionState.CONNECTED : IceConnectionState.FAILED);
    }

    private void setIceState(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
    }
}

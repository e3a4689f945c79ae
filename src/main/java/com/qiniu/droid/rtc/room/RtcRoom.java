/*
 * Manages one client's membership in a signaling room. joinRoom2 parses the room token, requests
 * authorization and connects the signal client, all on a private handler thread. authenticate asks
 * the PeerConnectionClient for a local description, and SessionCallback posts its SDP back so
 * sendAuth can send the AUTH request. handleAuthSuccess then restores remote players, reconciles
 * published tracks and reports joined. Server notifications and responses are posted to the same
 * handler thread, which updates the lock-guarded player and transport maps and forwards events to
 * the optional RoomListener. leaveRoom2 closes players and transports, and destroy3 tears down the
 * thread and monitoring.
 */
package com.qiniu.droid.rtc.room;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNNetworkGrade;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.capture.TrackSource;
import com.qiniu.droid.rtc.engine.LeaveReason;
import com.qiniu.droid.rtc.engine.PeerConnectionClient;
import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.signal.NotifyListener;
import com.qiniu.droid.rtc.signal.ResponseListener;
import com.qiniu.droid.rtc.signal.RtcSession;
import com.qiniu.droid.rtc.signal.SignalType;
import com.qiniu.droid.rtc.transport.EventCallback;
import com.qiniu.droid.rtc.transport.PeerConnectionWrapper;
import com.qiniu.droid.rtc.transport.PubTransport;
import com.qiniu.droid.rtc.transport.SubTransport;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.NetworkMonitor;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

public class RtcRoom extends BaseRoom
        implements NotifyListener, ResponseListener {
    private static final String TAG = "RTCRoom";
    /**
     * Sent as "sdkversion" in every AUTH request built by sendAuth.
     */
    private static final String SDK_VERSION = "3.0.0";

    /**
     * Monitor for every read and write of remotePlayers in this class, including the snapshot
     * taken by getRemotePlayers.
     */
    private final Object playersLock = new Object();
    /**
     * Bound to the HandlerThread started in the constructor. Notifications, responses, join steps
     * and auth sends are posted here so they run one at a time; destroy3 quits its looper.
     */
    private final Handler handler;
    private final RtcSession signalClient;
    /**
     * Produces the local session description whose SDP is sent as the capability string in AUTH;
     * released in destroy3.
     */
    private final PeerConnectionClient sessionManager;
    /**
     * May be null, so every callback site checks it before calling.
     */
    @Nullable
    private final RoomListener listener;
    /**
     * One instance is shared by every Pub and Sub transport this room creates, routing their
     * events back into this room.
     */
    private final TransportListener transportListener;
    private final PeerConnectionFactory peerConnectionFactory;
    private final QNRTCSetting setting;

    /**
     * Written by ConnectionTypeObserver and read by computeNetworkGrade; stays null until the
     * first change is reported.
     */
    private NetworkMonitorAutoDetect.ConnectionType connectionType;
    private final ConnectionTypeObserver connectionTypeObserver;
    /**
     * Value passed to joinRoom2; connectToRoom parses it as the room token and uses it for the
     * auth request and its QoS report.
     */
    private String roomId;
    private String userData;
    /**
     * Taken from a successful auth response; both transport factories return null while it is
     * empty.
     */
    private String rtpCaps;
    /**
     * Echoed as "reconntoken" in later AUTH requests when positive; reset() and joinRoom2 set it
     * back to 0.
     */
    private int reconnectToken = 0;
    /**
     * -1 is the value stored when the auth response omits a field; all three are handed unchanged
     * to each new PubTransport.
     */
    private long maxVideoKbps = -1, defaultAudioKbps = -1, defaultVideoKbps = -1;
    /**
     * authTime is when the last AUTH was sent, used for the auth latency report. lastMsgSn is the
     * highest message sequence number seen, sent back as "msgsn" on re-auth and zeroed by
     * leaveRoom2.
     */
    private long authTime, lastMsgSn;

    /**
     * Keyed by remote user id; never holds the local user, because handlePlayerIn2 and
     * parsePlayers skip it.
     */
    private Map<String, RemotePeer> remotePlayers = new HashMap<>();

    /**
     * Recomputed only when an auth response carries a players array; player join and leave
     * notifications do not change it.
     */
    private boolean noRemotePlayers = false;

    private final Object transportsLock = new Object();
    /**
     * Keyed by each transport's local id; guarded by transportsLock and emptied by leaveRoom2.
     */
    private Map<String, PeerConnectionWrapper> transports = new HashMap<>();

    /**
     * Keyed by mid; the lookups by mid, track id or kind scan all values rather than using the
     * key.
     */
    private Map<String, LocalTrackInfo> tracks = new ConcurrentHashMap<>();

    private long delayJoinMs = 0; //for MockTest

    /**
     * Wires the collaborators and starts the handler thread and network monitoring. The thread
     * keeps running until destroy3 quits its looper.
     */
    public RtcRoom(Context context,
                   @NonNull QNRTCSetting setting,
                   @Nullable RoomListener listener,
                   @NonNull PeerConnectionFactory peerConnectionFactory,
                   @NonNull RtcSession client) {
        super(context);
        this.listener = listener;
        this.setting = setting;
        this.peerConnectionFactory = peerConnectionFactory;
        this.signalClient = client;

        SessionCallback sessionCallback = new SessionCallback();
        // The SessionCallback created above receives this client's descriptions and errors.
        this.sessionManager = new PeerConnectionClient(sessionCallback,
                this.peerConnectionFactory);

        transportListener = new TransportListener();
        HandlerThread thread = new HandlerThread("RTCRoom");
        thread.start();
        handler = new Handler(thread.getLooper());

        // Registers this room for exactly the notification types listed in getSubscribeEvents; the
        // set removes any duplicates.
        signalClient.addListener(new HashSet<>(getSubscribeEvents()), this);

        connectionTypeObserver = new ConnectionTypeObserver();
        // The observer only records the connection type, which later forces a POOR grade on 2G or
        // 3G in computeNetworkGrade.
        NetworkMonitor.getInstance().addObserver(connectionTypeObserver);
        NetworkMonitor.getInstance().startMonitoring(context);
    }

    /**
     * Each type here needs a matching case in dispatchNotify; a type without one reaches the
     * default branch and is dropped.
     */
    private List<SignalType> getSubscribeEvents() {
        return Arrays.asList(
                SignalType.DISCONNECT, SignalType.ON_PLAYER_IN, SignalType.ON_PLAYER_OUT,
                SignalType.ON_ADD_TRACKS, SignalType.ON_REMOVE_TRACKS,
                SignalType.MUTE_TRACKS, SignalType.ON_MESSAGE, SignalType.ON_QOS_MESSAGE,
                SignalType.ON_SUB_PROFILE_CHANGED, SignalType.ON_PLAYER_RECONNECT_NOTIFY,
                SignalType.ON_PLAYER_RECONNECT_IN_NOTIFY
        );
    }

    /**
     * Returns a copy made under the lock, so callers can iterate and call the listener without
     * holding playersLock while the map changes.
     */
    private List<RemotePeer> getRemotePlayers() {
        synchronized (playersLock) {
            return new ArrayList<>(remotePlayers.values());
        }
    }

    /**
     * Same snapshot pattern as getRemotePlayers, for the transports map under transportsLock.
     */
    private List<PeerConnectionWrapper> getTransports() {
        synchronized (transportsLock) {
            return new ArrayList<>(transports.values());
        }
    }

    @Override
    public void onNotify(@NonNull SignalType type, final JSONObject data) {
        // Moves handling onto the handler thread so notifications run in order with auth responses
        // and join steps.
        handler.post(() -> dispatchNotify(type, data));
    }

    /**
     * Routes a notification to its handler. For track, mute and message types only the named array
     * is passed; a missing array arrives as null, and the parse helpers turn it into an empty
     * list.
     */
    private void dispatchNotify(SignalType type, JSONObject data) {
        switch (type) {
            case ON_PLAYER_IN:
                handlePlayerIn2(data);
                break;
            case ON_PLAYER_OUT:
                handlePlayerOut2(data);
                break;
            case ON_ADD_TRACKS:
                handleAddTracks2(data.optJSONArray("tracks"));
                break;
            case ON_REMOVE_TRACKS:
                handleRemoveTracks(data.optJSONArray("tracks"));
                break;
            case MUTE_TRACKS:
                handleMuteTracks(data.optJSONArray("tracks"));
                break;
            case DISCONNECT:
                handleDisconnected2(data);
                break;
            case ON_MESSAGE:
                handleCustomMessages(data.optJSONArray("messages"));
                break;
            case ON_QOS_MESSAGE:
                handleQosMessages(data.optJSONArray("messages"));
                break;
            case ON_SUB_PROFILE_CHANGED:
                handleSubProfileChange2(data);
                break;
            case ON_PLAYER_RECONNECT_NOTIFY:
                handlePlayerReconnect(data);
                break;
            case ON_PLAYER_RECONNECT_IN_NOTIFY:
                handlePlayerReconnectIn(data);
                break;
            default:
                break;
        }
    }

    /**
     * Disposes and forgets local tracks, releases the session client, unregisters from the signal
     * client, stops the handler thread and stops network monitoring. It does not close transports
     * or remote players; leaveRoom2 does that.
     */
    public void destroy3() {
        Logging.d(TAG, "destroy()");
        for (LocalTrackInfo track : tracks.values()) {
            track.dispose();
        }
        tracks.clear();
        sessionManager.release();
        signalClient.removeListener(this);
        // Looper.quit discards messages still queued, so work posted before this point but not yet
        // run, and anything posted afterwards, never executes.
        handler.getLooper().quit();
        NetworkMonitor.getInstance().removeObserver(connectionTypeObserver);
        NetworkMonitor.getInstance().stopMonitoring();
    }

    /**
     * Scans all local tracks and returns the first one with an equal mid; a null or empty mid
     * returns null without scanning.
     */
    public LocalTrackInfo getTrackByMid(String mid) {
        if (TextUtils.isEmpty(mid)) {
            return null;
        }

        for (LocalTrackInfo track : tracks.values()) {
            if (mid.equals(track.getMid())) {
                return track;
            }
        }

        return null;
    }

    /**
     * Same scan as getTrackByMid, matching on track id instead.
     */
    public LocalTrackInfo getTrackByTrackId(String trackId) {
        if (TextUtils.isEmpty(trackId)) {
            return null;
        }

        for (LocalTrackInfo track : tracks.values()) {
            if (trackId.equals(track.getTrackId())) {
                return track;
            }
        }

        return null;
    }

    /**
     * Returns the first local track whose kind matches and whose master flag equals isVideoBig.
     * ConcurrentHashMap iteration order is unspecified, so with several matches the one returned
     * is not fixed.
     */
    public LocalTrackInfo getMasterTrack(QNTrackKind kind, boolean isVideoBig) {
        for (LocalTrackInfo track : tracks.values()) {
            if (track.getTrackKind().equals(kind) && track.isMaster() == isVideoBig) {
                return track;
            }
        }
        return null;
    }

    public RemotePeer getRemotePlayer(String userId) {
        synchronized (playersLock) {
            return remotePlayers.get(userId);
        }
    }

    /**
     * Asks each remote player in a snapshot for the consumer with this track id and returns the
     * first hit, or null when no player has it.
     */
    public TrackConsumer getRemoteTrack(String trackId) {
        TrackConsumer trackInfo = null;
        for (RemotePeer p : getRemotePlayers()) {
            trackInfo = p.getConsumer(trackId);
            if (trackInfo != null) {
                break;
            }
        }
        return trackInfo;
    }

    /**
     * The local user always comes first, followed by the remote players in map iteration order.
     */
    public List<QNRTCUser> getUsers() {
        List<QNRTCUser> users = new ArrayList<>();
        users.add(new QNRTCUser(userId, userData)); //set self
        for (RemotePeer player : getRemotePlayers()) {
            users.add(player.toUser()); //append players
        }
        return users;
    }

    public boolean isAlone() {
        return noRemotePlayers;
    }

    /**
     * reset() runs before the new room and user data are stored, so auth time and the reconnect
     * token from a previous session are cleared. Only the QoS report runs on the caller's thread;
     * the join itself is posted.
     */
    public void joinRoom2(String room, String data) {
        Logging.d(TAG, "joinRoom()");
        reset();
        roomId = room;
        userData = data;
        QosManager2.getInstance().reportJoinRoom(roomId, userData);

        handler.post(() -> doJoin());
    }

    /**
     * With delayJoinMs of 2000, onJoining fires after 1000 ms and connectToRoom after 2000 ms.
     * With 0, onJoining fires and the connect runs right away on the handler thread.
     */
    private void doJoin() {
        if (delayJoinMs > 0) {
            Logging.w(TAG, "delay join. " + "expect happened in MockTest, " +
                    "if not, please check!!!");
            handler.postDelayed(() -> onRoomReady(), delayJoinMs / 2);
            handler.postDelayed(() -> connectToRoom(), delayJoinMs);
        } else {
            if (listener != null) {
                listener.onJoining();
            }

            connectToRoom();
        }
    }

    /**
     * Sends the same onJoining notification as the immediate path of doJoin, for the delayed path.
     */
    private void onRoomReady() {
        if (listener != null) {
            listener.onJoining();
        }
    }

    /**
     * Runs on the handler thread and performs blocking work. It also serves as the retry target
     * posted by handleAuthError2. Each failing step reports its error and stops, so the signal
     * client connects only after both the token parse and the auth request succeed.
     */
    @WorkerThread
    private void connectToRoom() {
        RtcError error = parseRoomToken(roomId);
        if (error.getCode() != 0) {
            reportError(error);
            return;
        }
        // userId, roomName, appId, token and sessionId are inherited fields, read only after the
        // token has parsed without error.
        QosManager2.getInstance().recordMetrics(userId, roomName, appId);
        long startTime = System.currentTimeMillis();
        // startTime is taken just before the request so reportMcsAuth can measure how long the
        // request took.
        error = requestMcsAuth(roomId);
        QosManager2.getInstance().reportMcsAuth(startTime, error, roomId, token);
        if (error.getCode() != 0) {
            reportError(error);
            return;
        }

        // Tracks added before joining got the userId current at addTrack time; this stamps the
        // authenticated id onto all of them.
        for (LocalTrackInfo info : tracks.values()) {
            info.setUserId(userId);
        }

        QosManager2.getInstance().reportSession(sessionId);
        Logging.d(TAG, "connect to vnd, room name : " + roomName + ", userId : " + userId);
        // Only opens the signaling connection. The AUTH request is sent later, once authenticate
        // makes the session client produce a description.
        signalClient.connect(token);
    }

    public void authenticate() {
        Logging.d(TAG, "auth()");
        // sessionManager.connect runs on the handler thread. Its description returns through
        // SessionCallback.onDescription, which posts sendAuth.
        handler.post(sessionManager::connect);
    }

    /**
     * The track id is a random non-negative long in decimal form. If the source cannot create a
     * track, nothing is stored and null is returned. The track is stored by mid and stamped with
     * the current userId, which connectToRoom refreshes.
     */
    public LocalTrackInfo addTrack(@NonNull TrackSource source) {
        //gen track id
        String trackId = String.valueOf(DeviceUtils2.randomNonNegativeLong());
        MediaStreamTrack track = source.createTrack(trackId);
        if (track == null) {
            Logging.w(TAG, "can't crate media track for " + source.getSourceType().name());
            return null;
        }
        LocalTrackInfo info = new LocalTrackInfo(trackId, track, source);
        info.setUserId(userId);
        tracks.put(info.getMid(), info);
        return info;
    }

    /**
     * A null argument is ignored. Otherwise the track is disposed before it is removed from the
     * map.
     */
    public void removeTrack(LocalTrackInfo info) {
        if (info == null) return;
        info.dispose();
        tracks.remove(info.getMid());
    }

    /**
     * Needs rtpCaps from a successful auth. It applies the setting's transport and BWE policies
     * and the server bitrates, which are -1 when the server omitted them. Registering the
     * transport lets leaveRoom2 close it and lets handleAuthSuccess find its producers.
     */
    public PubTransport createPubTransport() {
        if (TextUtils.isEmpty(rtpCaps)) {
            Logging.e(TAG, "createPubTransport error, server rtpCaps empty.");
            return null;
        }

        PubTransport pubTransport = new PubTransport(signalClient, transportListener, rtpCaps,
                peerConnectionFactory, DeviceUtils2.isRealTimeStatsEnabled(context));
        pubTransport.setTransportPolicy(setting.getTransportPolicy());
        pubTransport.setBwePolicy(setting.getBWEPolicy());
        pubTransport.setBitrates(maxVideoKbps, defaultAudioKbps, defaultVideoKbps);
        synchronized (transportsLock) {
            transports.put(pubTransport.getLocalId(), pubTransport);
        }
        return pubTransport;
    }

    /**
     * Like createPubTransport, but only the transport policy is applied. Registration is what lets
     * onTracksRemoved reach it.
     */
    public SubTransport createSubTransport() {
        if (TextUtils.isEmpty(rtpCaps)) {
            Logging.e(TAG, "createSubTransport error, server rtpCaps empty.");
            return null;
        }

        SubTransport subTransport = new SubTransport(signalClient, transportListener, rtpCaps,
                peerConnectionFactory, DeviceUtils2.isRealTimeStatsEnabled(context));
        subTransport.setTransportPolicy(setting.getTransportPolicy());
        synchronized (transportsLock) {
            transports.put(subTransport.getLocalId(), subTransport);
        }
        return subTransport;
    }

    /**
     * The listener hears onLeft before anything is torn down. Players and transports are then
     * closed and cleared under their locks, and the signal client disconnects. The leave is
     * reported as 0 for LOCAL and 1 for any other reason. lastMsgSn is zeroed so the next AUTH
     * carries no msgsn.
     */
    public void leaveRoom2(LeaveReason reason) {
        Logging.d(TAG, "leaveRoom()");
        if (listener != null) {
            listener.onLeft(reason);
        }
        synchronized (playersLock) {
            for (RemotePeer player : remotePlayers.values()) {
                player.close3();
            }
            remotePlayers.clear();
        }
        synchronized (transportsLock) {
            for (PeerConnectionWrapper transport : transports.values()) {
                transport.close4();
            }
            transports.clear();
        }

        signalClient.disconnect();
        QosManager2.getInstance().reportLeaveRoom(
                LeaveReason.LOCAL.equals(reason) ? 0 : 1);
        lastMsgSn = 0;
    }

    /**
     * "msgid" is added only when non-empty, and "target" only when the list is non-null; an empty
     * list yields an empty array. The message goes out with sendNotify, so no response is tied to
     * it.
     */
    public void sendMessage(List<String> to, String msgType, String msgId, String text) {
        JSONObject message = new JSONObject();
        if (!TextUtils.isEmpty(msgId))
            JsonUtils2.safePut(message, "msgid", msgId);

        if (to != null) {
            JSONArray targets = new JSONArray();
            for (String target : to) {
                targets.put(target);
            }
            JsonUtils2.safePut(message, "target", targets);
        }
        JsonUtils2.safePut(message, "type", msgType);
        JsonUtils2.safePut(message, "text", text);
        signalClient.sendNotify(SignalType.SEND_MESSAGE, message);
    }

    /**
     * The qos object is embedded as a string under "qos". The message is sent with this room as
     * response listener, but handleResponse acts only on AUTH and GET_TRACK_PUB_STAT, so its reply
     * is ignored.
     */
    public void sendQosMessage(List<String> to, String msgId, JSONObject qosJsonObject) {
        JSONObject message = new JSONObject();
        if (!TextUtils.isEmpty(msgId))
            JsonUtils2.safePut(message, "msgid", msgId);

        if (to != null) {
            JSONArray targets = new JSONArray();
            for (String target : to) {
                targets.put(target);
            }
            JsonUtils2.safePut(message, "target", targets);
        }

        JsonUtils2.safePut(message, "qos", qosJsonObject.toString());

        signalClient.sendMessage(SignalType.SEND_QOS_MESSAGE, message, this);
    }

    @Override
    protected void reset() {
        // The base class clears its own state first; then the two fields tied to a specific auth
        // session are cleared.
        super.reset();
        authTime = 0;
        reconnectToken = 0;
    }

    private void reportError(RtcError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Code 0 only logs, and the room stays as it is. Any other code first runs leaveRoom2 with
     * REMOTE, so onLeft comes before the kick or error callback. 10006 leads to onKickedOut with
     * "kickedid"; every other non-zero code, 10005 included, leads to onError with the code and
     * message.
     */
    private void handleDisconnected2(JSONObject data) {
        Logging.d(TAG, "handleDisconnected()");
        int code = data.optInt("code");
        String error = data.optString("error");
        if (code == 0) {
            Logging.d(TAG, "normally leave room");
            return;
        }
        leaveRoom2(LeaveReason.REMOTE);

        String kickedId = data.optString("kickedid");
        if (code == 10006) {
            Logging.d(TAG, "kicked out by server");
            if (listener != null) {
                listener.onKickedOut(kickedId);
            }
        } else {
            if (code == 10005) {
                Logging.d(TAG, "room closed by server");
            } else {
                Logging.w(TAG, "unknown disconnect error code ");
            }

            if (listener != null) {
                listener.onError(new RtcError(code, error));
            }
        }
    }

    /**
     * A known id keeps its RemotePeer with the user data replaced; an unknown id gets a new one.
     * onUserJoined fires in both cases, so a repeated join notification produces a repeated
     * callback.
     */
    private void handlePlayerIn2(JSONObject data) {
        Logging.d(TAG, "handlePlayerIn()");

        if (data == null) return;

        String id = data.optString("playerid");
        String playerData = data.optString("playerdata");
        if (TextUtils.isEmpty(id)) {
            Logging.w(TAG, "skip, can't find user id, please check!!!");
            return;
        }

        // notifications about the local user are ignored
        if (id.equals(userId)) {
            return;
        }

        RemotePeer player;
        synchronized (playersLock) {
            if (remotePlayers.containsKey(id)) {
                player = remotePlayers.get(id);
                player.setUserData(playerData);
            } else {
                player = new RemotePeer(id, playerData);
            }
            remotePlayers.put(id, player);
        }

        if (listener != null) {
            listener.onUserJoined(player);
        }
    }

    /**
     * The player is taken out of the map under the lock before cleanup. An unknown id or a missing
     * "playerid" ends here with no callback.
     */
    private void handlePlayerOut2(JSONObject data) {
        Logging.d(TAG, "handlePlayerOut()");

        if (data == null) return;

        String id = data.optString("playerid");
        if (TextUtils.isEmpty(id)) {
            Logging.w(TAG, "skip, can't find user id, please check!!!");
            return;
        }

        RemotePeer player;
        synchronized (playersLock) {
            player = remotePlayers.remove(id);
        }
        if (player == null) return;

        removePlayer(player);
    }

    /**
     * Consumers go through removeTracksFromPlayer so subscribe transports and the listener hear
     * about them before the player closes. The map removal does nothing when the caller already
     * removed the player, but is needed on the auth-resync path, where the player is still mapped.
     */
    private void removePlayer(RemotePeer player) {
        List<TrackConsumer> tracks = player.getConsumers();
        if (!tracks.isEmpty()) {
            removeTracksFromPlayer(player, tracks);
        }
        player.remoteClose3();
        synchronized (playersLock) {
            remotePlayers.remove(player.getUserId());
        }

        if (listener != null) {
            listener.onUserLeft(player);
        }
    }

    /**
     * Only a player already in the map produces onUserReconnecting; an empty id or unknown player
     * only logs a warning.
     */
    private void handlePlayerReconnect(JSONObject data) {
        Logging.d(TAG, "handlePlayerReconnect");

        if (data == null) return;

        String id = data.optString("playerid");
        String error;
        if (TextUtils.isEmpty(id)) {
            error = "skip, can't find userd id, please check!!!";
        } else {
            RemotePeer player;
            synchronized (playersLock) {
                player = remotePlayers.get(id);
            }
            if (player != null) {
                if (listener != null) {
                    listener.onUserReconnecting(player);
                }
                return;
            }
            error = "skip, user " + id + " does not in remote user list!";
        }

        Logging.w(TAG, error);
    }

    /**
     * Mirrors handlePlayerReconnect but reports onUserReconnected.
     */
    private void handlePlayerReconnectIn(JSONObject data) {
        Logging.d(TAG, "handlePlayerReconnectIn");

        if (data == null) return;

        String id = data.optString("playerid");
        String error;
        if (TextUtils.isEmpty(id)) {
            error = "skip, can't find user id, please check!!!";
        } else {
            RemotePeer player;
            synchronized (playersLock) {
                player = remotePlayers.get(id);
            }
            if (player != null) {
                if (listener != null) {
                    listener.onUserReconnected(player);
                }
                return;
            }
            error = "skip, user " + id + " does not in remote user list!";
        }

        Logging.w(TAG, error);
    }

    /**
     * The whole parsed list is offered to every player, and each player's addConsumers decides
     * which entries it accepts.
     */
    private void handleAddTracks2(JSONArray jtracks) {
        Logging.d(TAG, "handleAddTracks()");

        List<TrackConsumer> tracks = parseTrackInfos(jtracks);
        if (tracks.isEmpty()) return;

        List<RemotePeer> players = getRemotePlayers();
        for (RemotePeer player : players) {
            addTracksToPlayer(player, tracks);
        }
    }

    /**
     * addConsumers fills the two lists. Rejected entries go through onTracksRemoved, which also
     * unsubscribes them from subscribe transports, before the accepted ones are announced. The
     * listener gets a copy.
     */
    private void addTracksToPlayer(RemotePeer player, List<TrackConsumer> tracks) {
        List<TrackConsumer> validTracks = new ArrayList<>();
        List<TrackConsumer> invalidTracks = new ArrayList<>();
        player.addConsumers(tracks, validTracks, invalidTracks);

        if (!invalidTracks.isEmpty()) {
            onTracksRemoved(player.getUserId(), invalidTracks);
        }

        if (!validTracks.isEmpty() && listener != null) {
            listener.onRemoteTracksAdded(player.getUserId(), new ArrayList<>(validTracks));
        }
    }

    /**
     * As in handleAddTracks2, every player sees the full list and keeps only what it holds.
     */
    private void handleRemoveTracks(JSONArray jtracks) {
        Logging.d(TAG, "handleRemoveTrack()");

        List<TrackConsumer> tracks = parseTrackInfos(jtracks);
        if (tracks.isEmpty()) return;

        List<RemotePeer> players = getRemotePlayers();
        for (RemotePeer player : players) {
            removeTracksFromPlayer(player, tracks);
        }
    }

    /**
     * Only the consumers that removeConsumers returns are reported, not the full list passed in.
     */
    private void removeTracksFromPlayer(RemotePeer player, List<TrackConsumer> tracks) {
        tracks = player.removeConsumers(tracks);
        onTracksRemoved(player.getUserId(), tracks);
    }

    /**
     * An empty list stops here, so no transport or listener call happens. Otherwise every
     * SubTransport drops the consumers before the listener is told.
     */
    private void onTracksRemoved(String userId, List<TrackConsumer> tracks) {
        if (tracks.isEmpty()) return;

        for (PeerConnectionWrapper transport : getTransports()) {
            if (transport instanceof SubTransport) {
                ((SubTransport) transport).remoteRemoveConsumers2(tracks);
            }
        }

        if (listener != null) {
            listener.onRemoteTracksRemoved(userId, new ArrayList<>(tracks));
        }
    }

    /**
     * A player is reported only when updateMuteStatus returns a non-empty list for it.
     */
    private void handleMuteTracks(JSONArray jtracks) {
        Logging.d(TAG, "handleMuteTrack()");

        List<TrackConsumer> tracks = parseTrackInfos(jtracks);
        if (tracks.isEmpty()) return;

        List<RemotePeer> players = getRemotePlayers();
        for (RemotePeer player : players) {
            List<TrackConsumer> muted = player.updateMuteStatus(tracks);
            if (muted.isEmpty()) continue;

            if (listener != null) {
                listener.onRemoteTracksMuted(player.getUserId(), new ArrayList<>(muted));
            }
        }
    }

    /**
     * Parsing also advances lastMsgSn as a side effect; an empty result produces no callback.
     */
    private void handleCustomMessages(JSONArray jmessages) {
        Logging.d(TAG, "handleCustomMessage()");

        List<QNCustomMessage> messages = parseCustomMessages(jmessages);
        if (messages.isEmpty()) {
            return;
        }

        if (listener != null) {
            listener.onMessagesReceived(messages);
        }
    }

    /**
     * A probe consumer with the notified track id and VIDEO kind is offered to each player, and
     * applyProfile returns the matching track or null. The profile string is upper-cased and
     * looked up by enum constant name, and valueOf throws for a name with no matching constant. A
     * missing trackid or profile only logs a warning.
     */
    private void handleSubProfileChange2(JSONObject profile) {
        Logging.d(TAG, "handleSubProfileChange()");
        String error;
        if (profile == null) {
            error = "handleSubProfileChange() null item";
        } else {
            String trackId = profile.optString("trackid");
            String config = profile.optString("profile");
            if (!TextUtils.isEmpty(trackId) && !TextUtils.isEmpty(config)) {
                QosManager2.getInstance().reportProfileChange(profile);
                TrackConsumer consumer = new TrackConsumer();
                consumer.setTrackId(trackId);
                consumer.setTrackKind(QNTrackKind.VIDEO);
                List<RemotePeer> players = getRemotePlayers();
                for (RemotePeer player : players) {
                    TrackConsumer track = player.applyProfile(consumer, QNTrackProfile.valueOf(config.toUpperCase()));
                    if (track == null) continue;
                    if (listener != null) {
                        listener.onRemoteProfileChanged(player.getUserId(), Collections.singletonList(track));
                    }
                }
                return;
            }
            error = "handleSubProfileChange() invalid track " + trackId + " profile " + config;
        }

        Logging.w(TAG, error);
    }

    /**
     * Messages that are null or carry no track entries are skipped. The first report's user id
     * selects the player whose version becomes the current time. The listener is called whenever
     * the array is present, even if no reports were gathered.
     */
    private void handleQosMessages(JSONArray jmessages) {
        if (jmessages == null) {
            return;
        }
        List<QNStatisticsReport> reports = new LinkedList<>();
        for (int i = 0; i < jmessages.length(); i++) {
            List<QNStatisticsReport> report = parseQosMessage(jmessages.optJSONObject(i));
            if (report == null || report.size() == 0) {
                continue;
            }
            RemotePeer peer = getRemotePlayer(report.get(0).userId);
            if (peer != null) {
                peer.setVersion(System.currentTimeMillis());
            }
            reports.addAll(report);
        }
        if (listener != null) {
            listener.onRemoteStatistics(reports);
        }
    }

    /**
     * A pending token is used once and cleared, so later AUTHs fall back to token. "reconntoken"
     * and "msgsn" are sent only when positive, and "supporttcc" only under the TCC policy. The
     * request times out after 3 * 1000 = 3000 ms.
     */
    private void sendAuth(String caps) {
        authTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(pendingToken)) {
            JsonUtils2.safePut(data, "token", pendingToken);
            pendingToken = null;
        } else {
            JsonUtils2.safePut(data, "token", token);
        }

        if (reconnectToken > 0) {
            JsonUtils2.safePut(data, "reconntoken", reconnectToken);
        }

        JsonUtils2.safePut(data, "playerdata", userData);
        JsonUtils2.safePut(data, "agent", DeviceUtils2.getDeviceName()
                + "_sdk_" + Build.VERSION.SDK_INT);
        JsonUtils2.safePut(data, "sdkversion", SDK_VERSION);
        JsonUtils2.safePut(data, "capsdp", caps);

        if (lastMsgSn > 0) {
            JsonUtils2.safePut(data, "msgsn", lastMsgSn);
        }

        JsonUtils2.safePut(data, "supportdomain", true);

        if (QNRTCSetting.BWEPolicy.TCC.equals(setting.getBWEPolicy())) {
            JsonUtils2.safePut(data, "supporttcc", true);
        }

        signalClient.sendMessageWithTimeout(SignalType.AUTH, data, this, 3 * 1000);
    }

    /**
     * Stores the session values from the response, then resynchronizes players, checks this
     * client's published tracks against the server's list, reports onJoined, and finally
     * resynchronizes remote tracks. Missing bitrate fields become -1 and a missing reconnect token
     * becomes 0.
     */
    private void handleAuthSuccess(@NonNull JSONObject response) {
        Logging.d(TAG, "auth success! ");

        int value = response.optInt("reconntoken", 0);
        reconnectToken = value;
        rtpCaps = response.optString("rtpcaps");
        maxVideoKbps = response.optLong("maxvideokbps", -1);
        defaultAudioKbps = response.optLong("defaultaudiokbps", -1);
        defaultVideoKbps = response.optLong("defaultvideokbps", -1);

        if (response.has("players")) {
            // parsePlayers drops the local user. subtract uses List.contains, so which known
            // players count as gone depends on RemotePeer.equals.
            List<RemotePeer> current = parsePlayers(response.optJSONArray("players"), userId);
            List<RemotePeer> leaved = subtract(getRemotePlayers(), current);
            if (!leaved.isEmpty()) { // players that left while offline
                for (RemotePeer player : leaved) {
                    removePlayer(player);
                }
                Logging.d(TAG, "remote players out while offline: " + leaved.toString());
            }

            // Known players keep their object with updated data, and new ones are added.
            // onUserJoined fires for every listed player, and it receives the parsed object, not
            // the instance kept in the map. The listener runs while playersLock is held.
            synchronized (playersLock) {
                for (RemotePeer player : current) {
                    String uid = player.getUserId();
                    if (remotePlayers.containsKey(uid)) {
                        remotePlayers.get(uid).setUserData(player.getUserData());
                    } else {
                        remotePlayers.put(uid, player);
                    }

                    if (listener != null) {
                        listener.onUserJoined(player);
                    }
                }

                this.noRemotePlayers = remotePlayers.isEmpty();
            }
        }

        JSONArray jTracks = response.optJSONArray("tracks");
        if (jTracks != null && jTracks.length() != 0) {
            // parseSubTracks keeps only entries whose playerid is this user, which gives the
            // server's view of this client's own published tracks.
            List<RenderableTrackInfo> infos = parseSubTracks(userId, jTracks);
            if (!infos.isEmpty()) {
                List<LocalTrackInfo> subTracks = new ArrayList<>();
                // Collects the producers of every PubTransport, the local side of the comparison.
                for (PeerConnectionWrapper transport : getTransports()) {
                    if (transport instanceof PubTransport) {
                        subTracks.addAll(((PubTransport) transport).getProducers());
                    }
                }
                if (!subTracks.isEmpty()) {
                    List<LocalTrackInfo> dst = new ArrayList<>();
                    for (LocalTrackInfo info : subTracks) {
                        // This compares the server's mute state with the local one for each
                        // producer and pushes the local state back when they differ. Producers
                        // that do not appear in infos are skipped.
                        RenderableTrackInfo another = RenderableTrackInfo.findTrack(infos, info);
                        if (another != null && another.isMuted() != info.isMutedLocally()) {
                            dst.add(info);
                        }
                    }
                    if (!dst.isEmpty()) {
                        Logging.w(TAG, "mute-tracks that local track state don't match. " +
                                dst.toString());
                        JSONObject msg = new JSONObject();
                        JSONArray array = new JSONArray();
                        for (LocalTrackInfo info : dst) {
                            JSONObject jObj = new JSONObject();
                            JsonUtils2.safePut(jObj, "trackid", info.getTrackId());
                            JsonUtils2.safePut(jObj, "muted", info.isMutedLocally());
                            array.put(jObj);
                        }
                        JsonUtils2.safePut(msg, "tracks", array);
                        signalClient.sendNotify(SignalType.MUTE_TRACKS, msg);
                    }
                }
                // The raw ArrayList lets subtract compare server entries against LocalTrackInfo
                // objects, so matching relies on their equals. Server tracks with no local
                // producer are sent in an UNPUB_TRACKS notify.
                List<RenderableTrackInfo> unpubTracks = subtract(infos, new ArrayList(subTracks));
                if (!unpubTracks.isEmpty()) {
                    Logging.w(TAG, "unpub-tracks that local pub transport don't contains. " +
                            unpubTracks.toString());
                    JSONObject msg = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (RenderableTrackInfo info : unpubTracks) {
                        JSONObject jObj = new JSONObject();
                        JsonUtils2.safePut(jObj, "trackid", info.getTrackId());
                        array.put(jObj);
                    }
                    JsonUtils2.safePut(msg, "tracks", array);
                    signalClient.sendNotify(SignalType.UNPUB_TRACKS, msg);
                }
            }
        }

        if (listener != null) {
            listener.onJoined();
        }

        // Without a tracks array, remote consumers are left untouched.
        if (jTracks == null || jTracks.length() == 0) return;

        List<TrackConsumer> tracks = parseTrackInfos(jTracks);

        List<RemotePeer> players = getRemotePlayers();
        // If a player held A and B and the response lists B and C, A is removed as unpublished
        // while offline, and then the full list is offered through addTracksToPlayer.
        for (RemotePeer player : players) {
            List<TrackConsumer> oldRemotes = new ArrayList<>(player.getConsumers());
            List<TrackConsumer> remotes = subtract(oldRemotes, tracks);
            if (!remotes.isEmpty()) {
                removeTracksFromPlayer(player, remotes);
                Logging.d(TAG, "tracks unPub while offline: " + remotes.toString());
            }

            addTracksToPlayer(player, tracks);
        }
    }

    /**
     * 20102 leaves and reports the same message under code 20111. 10052 turns off signal
     * auto-reconnect and reruns connectToRoom on the handler after 1000 ms, without leaving. Any
     * other code leaves and reports the error unchanged.
     */
    private void handleAuthError2(@NonNull RtcError error) {
        Logging.e(TAG, "handleAuthError() " + error.toString());
        int code = error.getCode();
        if (code == 20102) {
            leaveRoom2(LeaveReason.LOCAL);
            error = new RtcError(20111, error.getMessage());
            reportError(error);
        } else if (code == 10052) {
            signalClient.setAutoReconnect(false);
            handler.postDelayed(this::connectToRoom, 1000);
        } else {
            leaveRoom2(LeaveReason.LOCAL);
            reportError(error);
        }
    }

    /**
     * Nothing happens on a non-zero error or a missing "tracks" array. Only entries that map to a
     * known remote track become reports, and the listener is called only when at least one does.
     */
    private void handleTrackPubStat(RtcError err, JSONObject data) {
        if (err != null && err.getCode() != 0) return;

        JSONArray array = null;
        if (data != null) {
            array = data.optJSONArray("tracks");
        }

        if (array == null) return;

        List<QNStatisticsReport> reports = parseStatistics(array);
        if (reports.size() > 0 && listener != null) {
            listener.onRemoteStatistics(reports);
        }
    }

    @Override
    public void onResponse(@NonNull SignalType requestType, @NonNull RtcError err,
                           @NonNull JSONObject data) {
        int errCode = err.getCode();
        // The error code is read on the calling thread, and all handling runs on the handler
        // thread.
        handler.post(() -> handleResponse(requestType, err, errCode, data));
    }

    /**
     * Only AUTH and GET_TRACK_PUB_STAT responses are acted on. AUTH is reported to QoS with the
     * authTime that sendAuth recorded.
     */
    private void handleResponse(SignalType requestType, RtcError error, int errCode, JSONObject content) {
        if (requestType == SignalType.AUTH) {
            QosManager2.getInstance().reportSignalAuth(authTime, error, token);
            if (errCode == 0) {
                handleAuthSuccess(content);
            } else {
                handleAuthError2(error);
            }
        } else if (requestType == SignalType.GET_TRACK_PUB_STAT) {
            handleTrackPubStat(error, content);
        }
    }

    /**
     * Entries for other players, or with no playerid, are skipped silently; null entries and
     * entries without a trackid are logged. An unrecognized kind leaves the kind unset, and muted
     * is set only when the key is present.
     */
    @NonNull
    private static List<RenderableTrackInfo> parseSubTracks(String uid, JSONArray jTracks) {
        List<RenderableTrackInfo> tracks = new ArrayList<>();
        if (jTracks == null) return tracks;

        for (int i = 0; i < jTracks.length(); i++) {
            JSONObject trackItem = jTracks.optJSONObject(i);
            String error;

            if (trackItem == null) {
                error = "skip, empty track info";
            } else {
                String trackId = trackItem.optString("trackid");
                if (!TextUtils.isEmpty(trackId)) {
                    String playerId = trackItem.optString("playerid");
                    if (TextUtils.isEmpty(playerId) || !playerId.equals(uid)) {
                        continue;
                    }

                    RenderableTrackInfo info = new RenderableTrackInfo();
                    info.setTrackId(trackId);
                    info.setUserId(playerId);

                    info.setTag(trackItem.optString("tag"));
                    info.setMaster(trackItem.optBoolean("master"));

                    String kind = trackItem.optString("kind");
                    if (QNTrackKind.AUDIO.name().equalsIgnoreCase(kind)) {
                        info.setTrackKind(QNTrackKind.AUDIO);
                    } else if (QNTrackKind.VIDEO.name().equalsIgnoreCase(kind)) {
                        info.setTrackKind(QNTrackKind.VIDEO);
                    }

                    if (trackItem.has("muted")) {
                        info.setMuted(trackItem.optBoolean("muted"));
                    }

                    tracks.add(info);
                    continue;
                }

                error = "skip, can't find trackid from track info";
            }
            Logging.w(TAG, error);
        }

        return tracks;
    }

    /**
     * Unlike parseSubTracks, this does not filter by player. It also maps "versionid" to the
     * stream id and parses "profiles" into sub configs when those keys exist.
     */
    @NonNull
    private static List<TrackConsumer> parseTrackInfos(JSONArray jTracks) {
        List<TrackConsumer> tracks = new ArrayList<>();

        if (jTracks == null) return tracks;

        for (int i = 0; i < jTracks.length(); i++) {
            JSONObject trackItem = jTracks.optJSONObject(i);
            String error;

            if (trackItem == null) {
                error = "skip, empty track info";
            } else {
                String trackId = trackItem.optString("trackid");
                if (!TextUtils.isEmpty(trackId)) {
                    TrackConsumer info = new TrackConsumer();
                    info.setTrackId(trackId);

                    info.setUserId(trackItem.optString("playerid"));

                    info.setTag(trackItem.optString("tag"));
                    info.setMaster(trackItem.optBoolean("master"));

                    String kind = trackItem.optString("kind");
                    if (QNTrackKind.AUDIO.name().equalsIgnoreCase(kind)) {
                        info.setTrackKind(QNTrackKind.AUDIO);
                    } else if (QNTrackKind.VIDEO.name().equalsIgnoreCase(kind)) {
                        info.setTrackKind(QNTrackKind.VIDEO);
                    }

                    if (trackItem.has("muted")) {
                        info.setMuted(trackItem.optBoolean("muted"));
                    }

                    if (trackItem.has("versionid")) {
                        info.setStreamId(trackItem.optString("versionid"));
                    }

                    if (trackItem.has("profiles")) {
                        JSONArray profiles = trackItem.optJSONArray("profiles");
                        info.setSubConfigs(new ArrayList<>(TrackConsumer.parseSubConfigs(profiles)));
                    }
                    tracks.add(info);
                    continue;
                }

                error = "skip, can't find trackid from track info";
            }
            Logging.w(TAG, error);
        }

        return tracks;
    }

    /**
     * Null entries are dropped inside parsePlayer, and the local user is dropped here.
     */
    private static List<RemotePeer> parsePlayers(JSONArray jPlayers, String self) {
        List<RemotePeer> remotePlayers = new ArrayList<>();
        if (jPlayers == null) return remotePlayers;

        for (int i = 0; i < jPlayers.length(); i++) {
            JSONObject jobj = jPlayers.optJSONObject(i);
            RemotePeer p = parsePlayer(jobj);
            if (p != null && !p.getUserId().equals(self)) {
                remotePlayers.add(p);
            }
        }

        return remotePlayers;
    }

    /**
     * Missing fields become empty strings through optString, so an entry without "playerid" still
     * yields a peer with an empty id.
     */
    private static RemotePeer parsePlayer(JSONObject player) {
        if (player == null) {
            Logging.w(TAG, "skip, empty player info");
            return null;
        }

        String id = player.optString("playerid");
        String data = player.optString("playerdata");
        return new RemotePeer(id, data);
    }

    /**
     * Keeps source order and duplicates, and matches through contains and equals, so [a, b, c]
     * minus [b] gives [a, c]. Cost grows with the product of both sizes.
     */
    private static <E> List<E> subtract(@NonNull List<E> sources, @NonNull List<E> targets) {
        List<E> result = new ArrayList<>();
        for (E s : sources) {
            if (targets.contains(s)) continue;
            result.add(s);
        }
        return result;
    }

    private List<QNCustomMessage> parseCustomMessages(JSONArray jMessages) {
        List<QNCustomMessage> messages = new LinkedList<>();
        if (jMessages == null) return messages;

        for (int i = 0; i < jMessages.length(); i++) {
            JSONObject jobj = jMessages.optJSONObject(i);
            QNCustomMessage msg = parseCustomMessage(jobj);
            if (msg != null) {
                messages.add(msg);
            }
        }

        return messages;
    }


    /**
     * Raises lastMsgSn to the largest sequence number seen. A missing "msgsn" reads as 0 and never
     * lowers it.
     */
    private QNCustomMessage parseCustomMessage(JSONObject message) {
        if (message == null) {
            Logging.w(TAG, "skip, empty custom message info");
            return null;
        }
        String msgId = message.optString("msgid");
        String playerId = message.optString("playerid");
        String msg = message.optString("text");
        long time = message.optLong("msgts");
        long msgSn = message.optLong("msgsn");
        if (lastMsgSn < msgSn) {
            lastMsgSn = msgSn;
        }

        return new QNCustomMessage(msgId, playerId, msg, time);
    }

    /**
     * Entries without a trackid, or whose track no remote player holds, are skipped.
     * "fractionLost" goes into the audio field for audio tracks and into the video field for any
     * other track.
     */
    private List<QNStatisticsReport> parseStatistics(JSONArray jTracks) {
        List<QNStatisticsReport> reports = new ArrayList<>();
        for (int i = 0; i < jTracks.length(); i++) {
            JSONObject jTrack = jTracks.optJSONObject(i);
            String trackId = null;
            if (jTrack != null) {
                trackId = jTrack.optString("trackid");
            }
            if (trackId == null || trackId.isEmpty()) {
                continue;
            }
            TrackConsumer track = getRemoteTrack(trackId);
            if (track == null) {
                continue;
            }
            QNStatisticsReport report = new QNStatisticsReport();
            report.userId = track.getUserId();
            report.trackId = track.getTrackId();
            if (track.isAudio()) {
                report.audioPacketLostRate = jTrack.optInt("fractionLost");
                report.trackKind = QNTrackKind.AUDIO;
            } else {
                report.videoPacketLostRate = jTrack.optInt("fractionLost");
                report.trackKind = QNTrackKind.VIDEO;
            }
            reports.add(report);
        }
        return reports;
    }

    /**
     * "qos" holds JSON as a string. A missing field reads as an empty string, which fails to
     * parse; the exception is logged and an empty list is returned. Every track entry gets the
     * message's single networkGrade, and any kind other than video counts as audio.
     */
    private List<QNStatisticsReport> parseQosMessage(JSONObject message) {
        if (message == null) {
            Logging.w(TAG, "skip, empty qos message info");
            return null;
        }
        List<QNStatisticsReport> reports = new ArrayList<>();
        String playerId = message.optString("playerid");
        String qosString = message.optString("qos");
        if (qosString != null) {
            try {
                JSONObject qos = new JSONObject(qosString);
                int networkGrade = qos.optInt("networkGrade");
                JSONArray tracks = qos.optJSONArray("tracks_qos");
                for (int i = 0; tracks != null && i < tracks.length(); i++) {
                    QNStatisticsReport report = new QNStatisticsReport();
                    report.userId = playerId;
                    report.networkGrade = QNNetworkGrade.valueOf(networkGrade);
                    JSONObject trackJson = tracks.optJSONObject(i);
                    report.trackId = trackJson.optString("track");
                    report.rtt = trackJson.optInt("rtt");
                    report.trackKind = trackJson.optString("kind").equalsIgnoreCase(QNTrackKind.VIDEO.name()) ? QNTrackKind.VIDEO : QNTrackKind.AUDIO;
                    if (report.trackKind.equals(QNTrackKind.VIDEO)) {
                        report.videoPacketLostRate = trackJson.optInt("lostRate");
                    } else {
                        report.audioPacketLostRate = trackJson.optInt("lostRate");
                    }
                    reports.add(report);
                }
            } catch (JSONException e) {
                Logging.w(TAG, "parse qos error " + e.toString());
            }
        }
        return reports;
    }

    /**
     * Uses the worst positive rtt and loss across the reports. For example, rtt 90 with loss 3
     * gives FAIR because rtt is above 80; rtt 50 with loss 0 gives GOOD; rtt 30 with loss 1 stays
     * EXCELLENT. A 2G or 3G connection forces POOR, and an empty or null list gives INVALID.
     */
    private QNNetworkGrade computeNetworkGrade(List<QNStatisticsReport> reports) {
        if (reports == null || reports.size() == 0) {
            return QNNetworkGrade.INVALID;
        }
        int lostRateFactor = 0, rttFactor = 0, connectionTypeFactor = 0;
        for (QNStatisticsReport report : reports) {
            if (report.rtt > 0 && report.rtt > rttFactor) { //rtt 大于0有效
                rttFactor = report.rtt;
            }
            if (report.trackKind.equals(QNTrackKind.AUDIO) && report.audioPacketLostRate > 0 && report.audioPacketLostRate > lostRateFactor) {
                lostRateFactor = report.audioPacketLostRate;
            }
            if (report.trackKind.equals(QNTrackKind.VIDEO) && report.videoPacketLostRate > 0 && report.videoPacketLostRate > lostRateFactor) {
                lostRateFactor = report.videoPacketLostRate;
            }
        }
        if (connectionType != null && (connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G)
                || connectionType.equals(NetworkMonitorAutoDetect.ConnectionType.CONNECTION_2G))) {
            connectionTypeFactor = 1;
        }

        QNNetworkGrade grade = QNNetworkGrade.EXCELLENT;
        if (rttFactor > 100 || lostRateFactor > 9) {
            grade = QNNetworkGrade.POOR;
        } else if (rttFactor > 80 || lostRateFactor > 5) {
            grade = QNNetworkGrade.FAIR;
        } else if (rttFactor > 40 || lostRateFactor > 1) {
            grade = QNNetworkGrade.GOOD;
        }

        if (connectionTypeFactor > 0) {
            grade = QNNetworkGrade.POOR;
        }

        return grade;
    }

    /**
     * Forwards transport events to the room listener, copying lists before handing them over;
     * errors go through reportError.
     */
    private class TransportListener implements EventCallback {
        @Override
        public void onError(@NonNull RtcError err) {
            reportError(err);
        }

        @Override
        public void onTransportReady(String localId) {
            if (listener != null) {
                listener.onTransportReady(localId);
            }
        }

        @Override
        public void onTracksPublished(List<LocalTrackInfo> producers) {
            if (listener != null) {
                listener.onLocalTracksPublished(new ArrayList<>(producers));
            }
        }

        @Override
        public void onTracksUnpublished(List<LocalTrackInfo> producers) {
            if (listener != null) {
                listener.onLocalTracksUnpublished(new ArrayList<>(producers));
            }
        }

        @Override
        public void onTracksMuted(List<LocalTrackInfo> producers) {
            if (listener != null) {
                listener.onLocalTracksMuted(new ArrayList<>(producers));
            }
        }

        @Override
        public void onPublishFailed(List<LocalTrackInfo> producers) {
            if (listener != null) {
                listener.onLocalTracksPublishFailed(new ArrayList<>(producers));
            }
        }

        /**
         * Each player's findConsumers picks the subscribed consumers it owns, and the listener
         * gets one callback per player that has any.
         */
        @Override
        public void onTracksSubscribed(List<TrackConsumer> consumers) {
            if (listener == null) return;
            List<RemotePeer> players = getRemotePlayers();
            for (RemotePeer player : players) {
                List<TrackConsumer> valids = player.findConsumers(consumers);
                if (valids.isEmpty()) continue;
                listener.onRemoteTracksSubscribed(player.getUserId(), new ArrayList<>(valids));
            }
        }

        @Override
        public void onTracksUnsubscribed(List<TrackConsumer> consumers) {
        }

        /**
         * Only reports for the local user get a computed grade; others are marked INVALID. With no
         * listener, nothing is computed.
         */
        @Override
        public void onStatisticsReport(QNStatisticsReport statistics) {
            if (listener != null) {
                if (statistics.userId.equals(userId)) {
                    statistics.networkGrade = computeNetworkGrade(Collections.singletonList(statistics));
                } else {
                    statistics.networkGrade = QNNetworkGrade.INVALID;
                }
                listener.onStatistics(statistics);
            }
        }

        @Override
        public void onRemoteTrackAdded(String uid, MediaStreamTrack track) {
            if (listener != null) {
                listener.onMediaTrack(uid, track);
            }
        }

        /**
         * Sends the local stats to the room as a QoS message. With null targets the "target" field
         * is omitted, and with an empty msgId "msgid" is omitted. An empty list sends nothing.
         * This does not depend on a listener being set.
         */
        @Override
        public void onStatisticsReports(List<QNStatisticsReport> listStatistics) {
            if (listStatistics.size() > 0) {
                JSONObject message = new JSONObject();
                JsonUtils2.safePut(message, "networkGrade", computeNetworkGrade(listStatistics).getValue());
                JSONArray tracks = new JSONArray();
                for (QNStatisticsReport statistics : listStatistics) {
                    tracks.put(statistics.toQosJsonObject());
                }
                JsonUtils2.safePut(message, "tracks_qos", tracks);
                RtcRoom.this.sendQosMessage(null, "", message);
            }
        }
    }

    private class SessionCallback implements PeerConnectionClient.SessionCallback {

        @Override
        public void onError(@NonNull RtcError err) {
            reportError(err);
        }

        /**
         * Posts the auth send to the handler thread, so the description's SDP is sent as "capsdp"
         * in order with other room work.
         */
        @Override
        public void onDescription(@NonNull SessionDescription desc) {
            Logging.d(TAG, "cap:" + desc.toString());
            handler.post(() -> sendAuthWithCaps(desc));
        }

        private void sendAuthWithCaps(SessionDescription desc) {
            RtcRoom.this.sendAuth(desc.description);
        }
    }

    /**
     * Keeps only the latest connection type, which computeNetworkGrade reads.
     */
    private class ConnectionTypeObserver implements NetworkMonitor.NetworkObserver {

        @Override
        public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
            RtcRoom.this.connectionType = connectionType;
        }
    }
}

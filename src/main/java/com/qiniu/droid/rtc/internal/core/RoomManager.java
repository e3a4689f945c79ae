/*
 * Runs one room session over a signaling WebSocket. A room token is parsed locally and exchanged
 * over HTTP for an access token that carries the signaling URL; the socket opened to that URL must
 * then be authenticated before publish, subscribe, offer, candidate, mute, kick and merge requests
 * can go out. Public calls post runnables to one dedicated HandlerThread, and incoming socket text
 * is reposted there before processMessage parses it, so the stream list, user list and room state
 * are mostly changed from that one thread. Replies update an in-memory list of remote stream
 * records and are forwarded to a SignalingEventListener. One reusable timeout task reports
 * requests left unanswered for eight seconds, a closed socket triggers a delayed rejoin unless the
 * session was left, and timings are passed to QosManager along the way.
 */
package com.qiniu.droid.rtc.internal.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.net.ServerUrls;
import com.qiniu.droid.rtc.engine.core.RTCCore;
import com.qiniu.droid.rtc.engine.core.RTCStreamInfo;
import com.qiniu.droid.rtc.qos.QosManager;
import com.qiniu.droid.rtc.room.SignalingEventListener;
import com.qiniu.droid.rtc.room.WebSocketChannel;
import com.qiniu.droid.rtc.room.WebSocketListener;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.HttpConnection;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeOption;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.SessionDescription;

/**
 * Serves as both the outgoing signaling API and the socket listener; the two sides meet through
 * _state, _ws and the stream records.
 */
public class RoomManager implements WebSocketListener, RTCSignaling {
    /**
     * Delay after which a scheduled TimeoutTask reports error 20102, unless cancelTimeout has
     * removed it first.
     */
    private static final int SIGNAL_TIMEOUT_MILLISECONDS = 8000;
    /**
     * Pause between entering REJOIN and reconnecting, applied by startRejoin through postDelayed.
     */
    private static final int REJOIN_DELAY_MILLISECONDS = 1000;
    private static final String TAG = "RoomManager";
    /**
     * Bound to the looper of the thread started in the constructor; every posted runnable runs
     * there in posting order.
     */
    private final Handler _handler;
    private WebSocketChannel _ws;
    /**
     * NEW while connecting, AUTHORIZED after auth-res, CLOSED after sendDisconnect, LEAVE after
     * leave or a server error code, REJOIN while a reconnect is pending and ERROR after a socket
     * error. checkAuthorized gates sends on it and isActive uses it to decide whether a close
     * triggers a rejoin.
     */
    private RoomState _state;
    private SignalingEventListener _callback;
    private String _signalingUrl;
    private String _accessToken;
    private String _roomToken;
    private String _appId;
    private String _roomName;
    private String _userId;
    private String _sessionId;
    private String _pubStreamId;
    /**
     * Taken from auth-res and put in the auth payload only when above zero; joinRoom and server
     * codes 10004 or 10012 reset it to 0 so the next auth is sent without it.
     */
    private int _reconnectToken = 0;
    /**
     * Picks the rejoin path: true repeats joinRoom with the stored room token and redoes HTTP
     * auth, false reconnects to the stored signaling URL through rejoinRoom.
     */
    private boolean _shouldRejoin = false;
    private Context _context;
    /**
     * Stream records for other users, keyed by stream id; parseStreamList skips the local user,
     * but setStreamConnId and setStreamInfo add any stream id they are given.
     */
    private ArrayList<RTCStreamInfo> _streamInfos;
    private ArrayList<String> _userIds;
    /**
     * Created on first use and reconfigured for each new request, so one timed signal is tracked
     * through one shared object.
     */
    private TimeoutTask _timeoutTask;
    /**
     * Start times kept so the matching response handlers and QosManager reports can measure how
     * long each step took.
     */
    private long _joinTimeMillis;
    private long _publishTimeMillis;
    private long _unpublishTimeMillis;
    private long _subscribeTimeMillis;
    private long _unsubscribeTimeMillis;
    private long _kickTimeMillis;
    private boolean _videoEnabled = true;
    private boolean _audioEnabled = true;
    /**
     * Set only by parsePlayerList, true when the room snapshot lists exactly one player;
     * on-player-in and on-player-out do not change it.
     */
    private boolean mIsSoloInRoom = false;

    public RoomManager(Context context, SignalingEventListener callback) {
        // Holding the application context keeps the manager from holding on to a short-lived
        // Context such as an Activity.
        _context = context.getApplicationContext();
        _callback = callback;
        _streamInfos = new ArrayList<>();
        _userIds = new ArrayList<>();
        _state = RoomState.NEW;

        // The thread is started here and stops only when quitLooper ends its looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        _handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public synchronized void joinRoom(final String roomToken) {
        // Stores the token and clears the reconnect token, the rejoin flag and the stream records,
        // so the connection that follows is a fresh join.
        _roomToken = roomToken;
        _reconnectToken = 0;
        _shouldRejoin = false;
        _streamInfos.clear();

        // connectRoom makes a blocking HTTP request, so it runs on the handler thread and not on
        // the caller's thread.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                connectRoom();
            }
        });

        // Reported at once on the caller's thread, before the posted connectRoom has run.
        QosManager.getInstance().reportRoomToken(_roomToken);
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public ArrayList<String> getUserIds() {
        // Returns the live list that the handler thread clears and refills, not a snapshot.
        return _userIds;
    }

    @Override
    public ArrayList<RTCStreamInfo> getStreams() {
        return _streamInfos;
    }

    @Override
    public RTCStreamInfo getStream(String streamId) {
        // Returns the first record whose stream id matches, or null.
        return findStream("streamId", streamId);
    }

    @Override
    public boolean isSoloInRoom() {
        return mIsSoloInRoom;
    }

    @Override
    public void publish(final boolean enableAudio, final boolean enableVideo) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendPublish(enableAudio, enableVideo);
            }
        });
    }

    @Override
    public void unpublish() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // _pubStreamId is read when the runnable runs, so a pub-res handled before it is
                // reflected.
                sendUnpublish(_pubStreamId);
            }
        });
    }

    @Override
    public void subscribe(final String userId) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Yields null when the user has no recorded stream; sendSubscribe then finds no
                // record, logs and drops the request.
                String streamId = getStreamIdByUser(userId);
                sendSubscribe(streamId);
            }
        });
    }

    @Override
    public void unsubscribe(final String userId) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                String streamId = getStreamIdByUser(userId);
                // The connection id comes from an earlier sub-res or from my-subs in auth-res, and
                // is null if neither recorded one.
                String connId = getConnIdByStream(streamId);
                sendUnsubscribe(streamId, connId);
            }
        });
    }

    @Override
    public void sendOffer(final String userId, final SessionDescription offer) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                pushOffer(userId, offer);
            }
        });
    }

    @Override
    public void sendCandidate(final String userId, final IceCandidate candidate) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                pushCandidate(userId, candidate);
            }
        });
    }

    @Override
    public void muteStream(final String userId, final boolean muteAudio, final boolean muteVideo) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendMuteStream(userId, muteAudio, muteVideo);
            }
        });
    }

    @Override
    public synchronized void leaveRoom() {
        leave(false);
    }

    @Override
    public synchronized void leave(final boolean quit) {
        // Both the state check and the disconnect run on the handler thread, behind any work
        // already queued.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Captured before sendDisconnect, which moves the state to CLOSED.
                boolean doReport = (_state == RoomState.AUTHORIZED);
                sendDisconnect();
                // LEAVE is set after sendDisconnect so that onClose sees isActive() false and does
                // not start a rejoin.
                _state = RoomState.LEAVE;

                if (doReport) {
                    // leave room from authed
                    QosManager.getInstance().reportLeave(0);
                }

                // Quitting the looper drops later posts, but this runnable still finishes and
                // calls onRoomLeft.
                if (quit) {
                    quitLooper();
                }

                _callback.onRoomLeft();
            }
        });
    }

    @Override
    public void kickOutUser(final String userId) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendKickPlayer(userId);
            }
        });
    }

    @Override
    public void setSubscribed(String userId, boolean subscribed) {
        // Runs on the caller's thread and changes only the first record found for the user.
        RTCStreamInfo info = findStream("userId", userId);
        if (info != null) {
            info.subscribed = subscribed;
        }
    }

    @Override
    public void createMergeJob(final QNMergeJob mergeJob) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendCreateMergeJob(mergeJob);
            }
        });
    }

    @Override
    public void setMergeOption(final QNMergeOption mergeOption) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendMergeOption(mergeOption);
            }
        });
    }

    @Override
    public void stopMerge(final String mergeJobId) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendStopMerge(mergeJobId);
            }
        });
    }

    /**
     * After this, runnables posted to _handler are no longer run, so signaling stops working.
     */
    public void quitLooper() {
        _handler.getLooper().quit();
    }

    /**
     * Logs and returns false in any state other than AUTHORIZED; every send method that checks it
     * returns without sending when it is false.
     */
    private synchronized boolean checkAuthorized() {
        boolean authorized = (_state == RoomState.AUTHORIZED);
        if (!authorized) {
            Logging.e(TAG, "Error: send WebSocket message in non authorized state. state = " + _state);
        }

        return authorized;
    }

    /**
     * Scans the list in order and returns the first record whose chosen field equals keyValue.
     * keyType must be "userId" or "streamId"; any other key matches nothing. For example
     * findStream("userId", "u1") on records [s1/u1, s2/u1] returns s1.
     */
    private RTCStreamInfo findStream(String keyType, String keyValue) {
        if (_streamInfos == null)
            return null;

        for (RTCStreamInfo info : _streamInfos) {
            if (keyType.equals("userId")) {
                if (info.userId.equals(keyValue)) {
                    return info;
                }
            } else if (keyType.equals("streamId")) {
                if (info.streamId.equals(keyValue)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Updates the connection id of an existing record, or adds a record that holds only stream and
     * connection ids when none exists.
     */
    private void setStreamConnId(String streamId, String connId) {
        RTCStreamInfo info = findStream("streamId", streamId);
        if (info != null) {
            info.connId = connId;
        } else {
            info = new RTCStreamInfo();
            info.streamId = streamId;
            info.connId = connId;
            _streamInfos.add(info);
        }
    }

    /**
     * Upserts by stream id; the mute and subscribed flags of an existing record are left
     * unchanged.
     */
    private void setStreamInfo(String streamId, String userId, boolean enableAudio, boolean enableVideo) {
        RTCStreamInfo info = findStream("streamId", streamId);
        if (info != null) {
            info.userId = userId;
            info.audioEnabled = enableAudio;
            info.videoEnabled = enableVideo;
        } else {
            info = new RTCStreamInfo();
            info.streamId = streamId;
            info.userId = userId;
            info.audioEnabled = enableAudio;
            info.videoEnabled = enableVideo;
            _streamInfos.add(info);
        }
    }

    private void setStreamSubscribed(String streamId, boolean subscribed) {
        RTCStreamInfo info = findStream("streamId", streamId);
        if (info != null) {
            info.subscribed = subscribed;
        }
    }

    private void setStreamMute(String streamId, boolean muteAudio, boolean muteVideo) {
        RTCStreamInfo info = findStream("streamId", streamId);
        if (info != null) {
            info.audioMuted = muteAudio;
            info.videoMuted = muteVideo;
        }
    }

    /**
     * Removes only the first record with this stream id; a null id matches nothing.
     */
    private void removeStream(String streamId) {
        Iterator<RTCStreamInfo> it = _streamInfos.iterator();
        while (it.hasNext()) {
            RTCStreamInfo info = it.next();
            if (info.streamId.equals(streamId)) {
                it.remove();
                break;
            }
        }
    }

    private String getStreamIdByUser(String userId) {
        String streamId = null;
        RTCStreamInfo info = findStream("userId", userId);
        if (info != null) {
            streamId = info.streamId;
        }

        return streamId;
    }

    private String getConnIdByStream(String streamId) {
        String connId = null;
        RTCStreamInfo info = findStream("streamId", streamId);
        if (info != null) {
            connId = info.connId;
        }

        return connId;
    }

    private String getUserIdByStream(String streamId) {
        String userId = null;
        RTCStreamInfo info = findStream("streamId", streamId);
        if (info != null) {
            userId = info.userId;
        }

        return userId;
    }

    /**
     * The local user's offer belongs to the publish stream, while any other user id maps to that
     * user's remote stream; the connection id may be null when none has been recorded.
     */
    private void pushOffer(String userId, SessionDescription offer) {
        if (!checkAuthorized()) {
            return;
        }

        String streamId;
        if (userId.equals(_userId)) {
            streamId = _pubStreamId;
        } else {
            streamId = getStreamIdByUser(userId);
        }

        String connId = getConnIdByStream(streamId);
        JSONObject payload = new JSONObject();
        JsonUtils2.safePut(payload, "streamid", streamId);
        JsonUtils2.safePut(payload, "connid", connId);
        JsonUtils2.safePut(payload, "sdp", offer.description);
        sendMessage("webrtc-offer", payload);
    }

    private void pushCandidate(String userId, IceCandidate candidate) {
        if (!checkAuthorized()) {
            return;
        }

        String streamId;
        if (userId.equals(_userId)) {
            streamId = _pubStreamId;
        } else {
            streamId = getStreamIdByUser(userId);
        }

        String connId = getConnIdByStream(streamId);
        JSONObject payload = new JSONObject();
        JsonUtils2.safePut(payload, "streamid", streamId);
        JsonUtils2.safePut(payload, "connid", connId);
        // The candidate is nested as a JSON string, which matches how processMessage reads
        // webrtc-candidate with new JSONObject(getString(...)).
        JsonUtils2.safePut(payload, "candidate", candidateToJson(candidate).toString());
        sendMessage("webrtc-candidate", payload);
    }

    /**
     * optString yields an empty string for a missing field, and missing enable flags default to
     * true. Entries for the local user are skipped, and an unreadable entry is logged and skipped
     * without stopping the loop.
     */
    private void parseStreamList(JSONArray streams) {
        if (streams == null || streams.length() == 0) {
            return;
        }

        for (int i = 0; i < streams.length(); i++) {
            try {
                JSONObject streamObj = streams.getJSONObject(i);
                RTCStreamInfo info = new RTCStreamInfo();
                info.streamId = streamObj.optString("streamid");
                info.userId = streamObj.optString("playerid");
                info.audioEnabled = streamObj.optBoolean("enable-audio", true);
                info.videoEnabled = streamObj.optBoolean("enable-video", true);
                info.audioMuted = streamObj.optBoolean("mute-audio");
                info.videoMuted = streamObj.optBoolean("mute-video");

                if (!info.userId.equals(_userId)) {
                    _streamInfos.add(info);
                }
            } catch (JSONException e) {
                Logging.e(TAG, "getPublishList error: " + e.getMessage());
            }
        }
    }

    /**
     * Appends every player id, the local user included, to _userIds.
     */
    private void parsePlayerList(JSONArray players) {
        if (players == null || players.length() == 0) {
            return;
        }

        for (int i = 0; i < players.length(); i++) {
            try {
                JSONObject streamObj = players.getJSONObject(i);
                String userId = streamObj.optString("playerid");
                _userIds.add(userId);
            } catch (JSONException e) {
                Logging.e(TAG, "getUserList error: " + e.getMessage());
            }
        }

        // An empty array returned early, so the flag is then left unchanged; one player gives true
        // and two or more give false.
        if (players != null && players.length() == 1) {
            mIsSoloInRoom = true;
        } else {
            mIsSoloInRoom = false;
        }
    }

    /**
     * Attaches connection ids from the snapshot to the matching stream records, adding a record
     * for any stream that is not listed yet.
     */
    private void parseSubscribeList(JSONArray myAlreadySubscribeStreamArr) {
        if (myAlreadySubscribeStreamArr == null || myAlreadySubscribeStreamArr.length() == 0) {
            return;
        }

        for (int i = 0; i < myAlreadySubscribeStreamArr.length(); i++) {
            try {
                JSONObject obj = myAlreadySubscribeStreamArr.getJSONObject(i);
                String streamId = obj.optString("streamid");
                String connId = obj.optString("connid");
                setStreamConnId(streamId, connId);
            } catch (JSONException e) {
                Logging.e(TAG, "getSubscribeList error: " + e.getMessage());
            }
        }
    }

    /**
     * Always sends the local publish stream id; the given user id goes only into the playerid
     * field.
     */
    private void sendMuteStream(String userId, boolean muteAudio, boolean muteVideo) {
        if (!checkAuthorized()) {
            return;
        }

        String streamId = _pubStreamId;
        JSONObject obj = new JSONObject();
        JsonUtils2.safePut(obj, "playerid", userId);
        JsonUtils2.safePut(obj, "streamid", streamId);
        JsonUtils2.safePut(obj, "mute-audio", muteAudio);
        JsonUtils2.safePut(obj, "mute-video", muteVideo);
        sendMessage("mute-stream", obj);
    }

    /**
     * False in LEAVE or REJOIN, so onClose starts no second rejoin while one is pending or after
     * the room was left.
     */
    private synchronized boolean isActive() {
        return !(_state == RoomState.LEAVE || _state == RoomState.REJOIN);
    }

    /**
     * On the handler thread the state becomes REJOIN, the reconnect is scheduled 1000 ms later,
     * and onReconnecting fires at once. withToken true calls joinRoom, which redoes HTTP auth and
     * resets the reconnect token; false calls rejoinRoom, which keeps both the signaling URL and
     * the reconnect token.
     */
    private void startRejoin(final boolean withToken) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _state = RoomState.REJOIN;
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (withToken) {
                            joinRoom(_roomToken);
                        } else {
                            rejoinRoom();
                        }
                    }
                }, REJOIN_DELAY_MILLISECONDS);
                _callback.onReconnecting();
            }
        });
    }

    private void rejoinRoom() {
        Logging.d(TAG, "Rejoin the room");
        // Reuses the existing channel when there is one; a new one is built only if none was
        // created.
        if (null == _ws) {
            _ws = new WebSocketChannel(_handler, this);
        }

        // Resetting to NEW lets a TimeoutTask that fires during the reconnect still report its
        // error.
        _state = RoomState.NEW;
        _ws.connect(_signalingUrl);
    }

    /**
     * Expects exactly three colon-separated parts, for example "a:b:c" splits into three with
     * parts[2] equal to "c"; the third part is base64-decoded into JSON that supplies appId,
     * roomName and userId. Code 0 means success and every failure returns a non-zero RtcError.
     */
    private RtcError parseRoomToken(String roomToken) {
        if (roomToken == null) {
            String errorMsg = "parseRoomToken error: roomToken is null!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20108, errorMsg);
        }

        String[] parts = roomToken.split(":");
        if (parts.length != 3) {
            String errorMsg = "parseRoomToken error: roomToken does not match the rules that have been agreed!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20103, errorMsg);
        }

        String tokenStr = DeviceUtils2.base64Decode(parts[2]);
        if (tokenStr == null) {
            String errorMsg = "parseRoomToken error: roomToken contain illegal characters!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20103, errorMsg);
        }

        try {
            JSONObject jsonObj = new JSONObject(tokenStr);
            _appId = jsonObj.optString("appId");
            _roomName = jsonObj.optString("roomName");
            _userId = jsonObj.optString("userId");

            return new RtcError(0, null);
        } catch (JSONException e) {
            String errorMsg = "parseRoomToken error: " + e.getMessage();
            Logging.e(TAG, errorMsg);
            return new RtcError(20104, errorMsg);
        }
    }

    private RtcError parseAccessToken(String accessToken) {
        if (accessToken == null) {
            String errorMsg = "parseAccessToken error: accessToken is null!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20109, errorMsg);
        }

        // The dot is escaped because split takes a regular expression, in which a bare "." matches
        // any character.
        String[] parts = accessToken.split("\\.");
        if (parts.length != 3) {
            String errorMsg = "parseAccessToken error: accessToken does not match the rules that have been agreed!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20103, errorMsg);
        }

        // Only the middle part is decoded, and its JSON supplies the signaling URL used by
        // connectRoom and rejoinRoom.
        String tokenStr = DeviceUtils2.base64Decode(parts[1]);
        if (tokenStr == null) {
            String errorMsg = "parseAccessToken error: accessToken contain illegal characters!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20103, errorMsg);
        }

        try {
            JSONObject jsonObj = new JSONObject(tokenStr);
            _signalingUrl = jsonObj.optString("signalingurl");

            return new RtcError(0, null);
        } catch (JSONException e) {
            String errorMsg = "parseAccessToken error: " + e.getMessage();
            Logging.e(TAG, errorMsg);
            return new RtcError(20104, errorMsg);
        }
    }

    /**
     * Blocking HTTP GET made on the handler thread; a null answer is turned into the connection's
     * own error code and message.
     */
    private RtcError requestAuth(String appId, String roomName, String roomToken, String userId) {
        String rtnTipsAPIURL = ServerUrls.getMcsServer(_context);

        String url = rtnTipsAPIURL + "/v3/apps/" + appId + "/rooms/" + roomName + "/auth?user=" + userId + "&token=" + roomToken;
        HttpConnection conn = new HttpConnection("GET", url, null);
        String answer = conn.sendRequest(false);
        if (answer == null) {
            return new RtcError(conn.getErrorCode(), conn.getErrorMessage());
        }

        try {
            JSONObject jsonObj = new JSONObject(answer);
            _accessToken = jsonObj.optString("accessToken");
            _sessionId = jsonObj.optString("sessionId");

            // The access token is parsed straight away, so a malformed token fails the auth step
            // instead of failing later at connect.
            return parseAccessToken(_accessToken);
        } catch (JSONException e) {
            String errorMsg = "getAccessToken error: " + e.getMessage();
            Logging.e(TAG, errorMsg);
            return new RtcError(20104, errorMsg);
        }
    }

    /**
     * Parses the room token, requests auth over HTTP, then opens the signaling socket; onOpen then
     * sends auth. Any failure goes to onError and no socket is opened.
     */
    private void connectRoom() {
        _state = RoomState.NEW;
        RtcError result = parseRoomToken(_roomToken);
        if (result.getCode() != 0) {
            _callback.onError(result.getCode(), result.getMessage());
            return;
        }

        QosManager.getInstance().setUserInfo(_userId, _roomName, _appId);
        Logging.d(TAG, "Connect to room: " + _roomName);
        // startTime and endTime bracket only the HTTP request for the auth report.
        long startTime = System.currentTimeMillis();
        result = requestAuth(_appId, _roomName, _roomToken, _userId);
        long endTime = System.currentTimeMillis();
        if (result.getCode() == 0) {
            _joinTimeMillis = System.currentTimeMillis();
            _ws = new WebSocketChannel(_handler, this);
            _ws.connect(_signalingUrl);

            QosManager.getInstance().setSessionId(_sessionId);
        } else {
            _callback.onError(result.getCode(), result.getMessage());
        }

        QosManager.getInstance().reportAuth(startTime, endTime, result.getCode(), result.getMessage(), _roomToken, _accessToken);
    }

    /**
     * Called from onOpen, before the state is AUTHORIZED, so it skips checkAuthorized and only
     * requires a channel.
     */
    private void sendAuth(final String accessToken, final String userId, final int reconnectToken) {
        if (_ws == null) {
            Logging.e(TAG, "Error: WebSocketChannel is null!");
            return;
        }

        _handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject payload = new JSONObject();
                JsonUtils2.safePut(payload, "token", accessToken);
                // A reconnect token is sent only when one was received, which lets the server
                // recognise a returning session.
                if (reconnectToken > 0) {
                    JsonUtils2.safePut(payload, "reconntoken", reconnectToken);
                }
                JsonUtils2.safePut(payload, "playerdata", userId);

                String message = buildMessage("auth", payload);
                _ws.sendRaw(message);
                // Timed under "auth"; auth-res or any error code from the server cancels it.
                scheduleTimeout("auth", null);
            }
        });
    }

    /**
     * Records the enable flags so the QoS report on pub-res can include them, and includes the
     * existing stream id when one is already known.
     */
    private void sendPublish(boolean enableAudio, boolean enableVideo) {
        if (!checkAuthorized()) {
            return;
        }

        Logging.i(TAG, "Publish.");
        _publishTimeMillis = System.currentTimeMillis();

        _audioEnabled = enableAudio;
        _videoEnabled = enableVideo;

        JSONObject payload = new JSONObject();
        if (_pubStreamId != null) {
            JsonUtils2.safePut(payload, "streamid", _pubStreamId);
        }
        JsonUtils2.safePut(payload, "enable-audio", enableAudio);
        JsonUtils2.safePut(payload, "enable-video", enableVideo);

        sendMessage("pub", payload);
        scheduleTimeout("pub", null);
    }

    private void sendUnpublish(String streamId) {
        if (!checkAuthorized()) {
            return;
        }

        // Tests the publish stream id field and not the parameter; unpublish passes that same
        // field.
        if (_pubStreamId == null || _pubStreamId.isEmpty()) {
            Logging.e(TAG, "Error: steam id can't be empty!");
            return;
        }

        Logging.i(TAG, "Stop publish.");
        _unpublishTimeMillis = System.currentTimeMillis();

        JSONObject payload = new JSONObject();
        JsonUtils2.safePut(payload, "streamid", streamId);
        sendMessage("unpub", payload);
    }

    /**
     * Drops the request if the stream is unknown or already marked subscribed. The flag is set
     * before the server replies so a repeat call is dropped; a failing sub-res, a sub timeout, an
     * unsubscribe or an ICE state message clears it again.
     */
    private void sendSubscribe(String streamId) {
        if (!checkAuthorized()) {
            return;
        }

        RTCStreamInfo info = findStream("streamId", streamId);
        if (info == null) {
            Logging.e(TAG, "The stream has been losted, so discarded! streamid = " + streamId);
            return;
        }

        if (info.subscribed) {
            Logging.e(TAG, "The stream has been subscribed, so discarded! streamid = " + streamId);
            return;
        }

        info.subscribed = true;
        Logging.i(TAG, "Subscribe. streamId = " + streamId);
        _subscribeTimeMillis = System.currentTimeMillis();

        JSONObject payload = new JSONObject();
        JsonUtils2.safePut(payload, "streamid", streamId);
        String connId = getConnIdByStream(streamId);
        if (connId != null) {
            JsonUtils2.safePut(payload, "connid", connId);
        }
        sendMessage("sub", payload);
        scheduleTimeout("sub", streamId);
    }

    /**
     * The subscribed flag is cleared as soon as the request is sent, without waiting for
     * unsub-res.
     */
    private void sendUnsubscribe(String streamId, String connId) {
        if (!checkAuthorized()) {
            return;
        }

        Logging.i(TAG, "Unsubscribe. streamId = " + streamId);
        _unsubscribeTimeMillis = System.currentTimeMillis();

        JSONObject payload = new JSONObject();
        JsonUtils2.safePut(payload, "streamid", streamId);
        JsonUtils2.safePut(payload, "connid", connId);
        sendMessage("unsub", payload);

        setStreamSubscribed(streamId, false);
    }

    /**
     * Moves to CLOSED and cancels any pending timeout before the channel is closed, so neither a
     * timeout error nor a state check runs on the old session.
     */
    private void sendDisconnect() {
        Logging.i(TAG, "Disconnect. Room state: " + _state);
        _state = RoomState.CLOSED;
        cancelTimeout();

        if (_ws != null) {
            JSONObject payload = new JSONObject();
            JsonUtils2.safePut(payload, "code", 0);
            JsonUtils2.safePut(payload, "error", "0");

            String message = buildMessage("disconnect", payload);
            _ws.disconnect(message, true);
        }
    }

    /**
     * Timed under "kickplayer"; the control-res answer cancels the timeout and handleControl
     * reports the result.
     */
    private void sendKickPlayer(String userId) {
        if (!checkAuthorized()) {
            return;
        }

        Logging.i(TAG, "kick out user: " + userId);
        _kickTimeMillis = System.currentTimeMillis();

        JSONObject payload = new JSONObject();
        JsonUtils2.safePut(payload, "command", "kickplayer");
        JsonUtils2.safePut(payload, "playerid", userId);

        sendMessage("control", payload);
        scheduleTimeout("kickplayer", userId);
    }

    /**
     * A job without an id is logged and dropped.
     */
    private void sendCreateMergeJob(QNMergeJob job) {
        if (!checkAuthorized()) {
            return;
        }

        if (job == null || TextUtils.isEmpty(job.getMergeJobId())) {
            Logging.e(TAG, "merge job id is error!");
            return;
        }

        sendMessage("create-merge-job", job.toJsonObject());
        Logging.i(TAG, "create merge job.");
    }

    private void sendMergeOption(QNMergeOption mergeOption) {
        if (!checkAuthorized()) {
            return;
        }

        if (mergeOption == null || TextUtils.isEmpty(mergeOption.getUserId())) {
            Logging.e(TAG, "User id is error!");
            return;
        }

        // As with offers, the local user maps to the publish stream and other users to their
        // remote stream, which may be null if none is recorded.
        String userId = mergeOption.getUserId();
        String streamId;
        if (userId.equals(_userId)) {
            streamId = _pubStreamId;
        } else {
            streamId = getStreamIdByUser(userId);
        }

        JSONObject option = mergeOption.toJsonObject();
        JsonUtils2.safePut(option, "streamid", streamId);

        sendMessage("set-merge-opt", option);

        Logging.i(TAG, String.format("set merge option: %s, streamId = %s", mergeOption.toString(), streamId));
    }

    /**
     * Sent without checkAuthorized; an empty or null id sends an empty object.
     */
    private void sendStopMerge(String mergeJobId) {
        JSONObject param = new JSONObject();
        if (!TextUtils.isEmpty(mergeJobId)) {
            JsonUtils2.safePut(param, "id", mergeJobId);
        }

        sendMessage("stop-merge", param);

        Logging.i(TAG, "stop merge stream.");
    }

    /**
     * Moves to ERROR, which isActive treats as active, so a close that follows still starts a
     * rejoin.
     */
    private synchronized void reportError(final String errorMessage) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                Logging.e(TAG, errorMessage);
                _state = RoomState.ERROR;
                _callback.onError(20100, errorMessage);
            }
        });
    }

    /**
     * Field names match those jsonToCandidate reads back.
     */
    private JSONObject candidateToJson(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        JsonUtils2.safePut(json, "sdpMLineIndex", candidate.sdpMLineIndex);
        JsonUtils2.safePut(json, "sdpMid", candidate.sdpMid);
        JsonUtils2.safePut(json, "candidate", candidate.sdp);

        return json;
    }

    /**
     * getString and getInt throw JSONException when a field is missing, which processMessage
     * catches and logs.
     */
    private IceCandidate jsonToCandidate(JSONObject json) throws JSONException {
        IceCandidate candidate = new IceCandidate(json.getString("sdpMid"), json.getInt("sdpMLineIndex"), json.getString("candidate"));

        return candidate;
    }

    /**
     * Wire format is the type, "=", then the JSON text; for example type "pub" with
     * {"enable-audio":true} gives pub={"enable-audio":true}. Pongs are not logged, to keep ping
     * traffic out of the log.
     */
    private String buildMessage(String type, JSONObject payload) {
        String msg = type + "=" + payload.toString();
        if (!type.equals("pong")) {
            Logging.d(TAG, "C->WSS: " + type);
        }

        return msg;
    }

    /**
     * Logs and returns when there is no channel yet.
     */
    private void sendMessage(String type, JSONObject payload) {
        if (_ws == null) {
            Logging.e(TAG, "Error: WebSocket is null!");
            return;
        }

        String message = buildMessage(type, payload);
        _ws.send2(message);
    }

    /**
     * Posted, so the pong goes out after work already queued on the handler thread.
     */
    private void sendPong() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                sendMessage("pong", new JSONObject());
            }
        });
    }

    /**
     * Rebuilds both lists from the auth-res snapshot. Streams are parsed before my-subs so that
     * connection ids attach to records already listed.
     */
    private void handleRoomInfo(JSONObject resp) {
        _userIds.clear();
        _streamInfos.clear();

        if (resp.has("streams")) {
            JSONArray streams = resp.optJSONArray("streams");
            if (streams != null) {
                parseStreamList(streams);
            }
        }
        if (resp.has("players")) {
            JSONArray players = resp.optJSONArray("players");
            if (players != null) {
                parsePlayerList(players);
            }
        }
        if (resp.has("my-pubs")) {
            JSONArray myPubs = resp.optJSONArray("my-pubs");
            if (myPubs != null && myPubs.length() > 0) {
                try {
                    // Only the first own publication is kept; optString with a null default leaves
                    // the id null when the field is absent.
                    JSONObject pubStream = myPubs.getJSONObject(0);
                    _pubStreamId = pubStream.optString("streamid", null);
                } catch (JSONException e) {
                    Logging.e(TAG, "my-pubs error: " + e.getMessage());
                }
            }
        }
        if (resp.has("my-subs")) {
            JSONArray mySubs = resp.optJSONArray("my-subs");
            if (mySubs != null) {
                parseSubscribeList(mySubs);
            }
        }
        if (resp.has("stun-server-addr")) {
            RTCCore.addIceServer(resp.optString("stun-server-addr"));
        }

        // Keeps the previous reconnect token if this response carries none.
        _reconnectToken = resp.optInt("reconntoken", _reconnectToken);
        QosManager.getInstance().reportAuthError(0, "", _joinTimeMillis, _accessToken);
    }

    private void handleControl(JSONObject resp) {
        String command = resp.optString("command");
        // A control response without a command is reported as error 20101.
        if (command.isEmpty()) {
            Logging.e(TAG, "Error message: " + resp);
            if (_callback != null) {
                _callback.onError(20101, "unknown signal message!");
            }
            return;
        }

        if (command.equals("kickplayer")) {
            String playerId = resp.optString("playerid");
            Logging.i(TAG, "kick out user: " + playerId + ", done");
            if (_callback != null) {
                _callback.onUserKickedOut(playerId);
            }

            QosManager.getInstance().reportUserEvent(playerId, _kickTimeMillis);
        }
    }

    /**
     * Splits at the first "="; pos <= 0 rejects text with no "=" or with an empty type. For
     * example "ping={}" gives type "ping" and JSON "{}".
     */
    private void processMessage(String text) {
        int pos = text.indexOf("=");
        if (pos <= 0) {
            Logging.e(TAG, "vdn msg is error!");
            return;
        }

        String type = text.substring(0, pos);
        String jsonStr = text.substring(pos + 1);
        if (!type.equals("ping")) {
            Logging.d(TAG, "WSS->C: msg type = " + type);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String streamId = jsonObj.optString("streamid");
            String connId = jsonObj.optString("connid");
            String userId = jsonObj.optString("playerid");
            int code;
            String errorMessage;
            // Any message carrying a non-zero code is handled as an error here and does not reach
            // the switch below.
            if (jsonObj.has("code")) {
                code = jsonObj.optInt("code");
                errorMessage = jsonObj.optString("error");
                if (code != 0) {
                    Logging.i(TAG, "error code = " + code + ", msg: " + errorMessage);
                    cancelTimeout();

                    // These two codes close the socket with the state at CLOSED, so onClose finds
                    // isActive() true and starts a rejoin: 10012 takes the full joinRoom path and
                    // 10004 reconnects to the same URL. The reconnect token and publish id are
                    // cleared first, so the next auth starts without them.
                    if (code == 10004 || code == 10012) {
                        _shouldRejoin = code == 10012;
                        _reconnectToken = 0;
                        _pubStreamId = null;
                        sendDisconnect();
                        return;
                    }

                    // Any other code ends the session: with LEAVE set, a later close does not
                    // rejoin, and a failed sub-res also releases the stream's subscribed flag.
                    _state = RoomState.LEAVE;
                    if (type.equals("sub-res")) {
                        setStreamSubscribed(streamId, false);
                    }

                    if (_callback != null) {
                        _callback.onError(code, errorMessage);
                    }
                    return;
                }
            }

            switch (type) {
                case "auth-res":
                    cancelTimeout();
                    handleRoomInfo(jsonObj);
                    // The state becomes AUTHORIZED only after the snapshot is loaded, so a send
                    // that follows sees complete records.
                    _state = RoomState.AUTHORIZED;

                    _ws.onAuthorized();

                    _callback.onRoomJoined();
                    break;
                case "pub-res":
                    cancelTimeout();
                    // Stores the publish stream id that offers, candidates, mute, unpublish and
                    // merge options use from now on.
                    _pubStreamId = streamId;
                    if (_pubStreamId != null) {
                        _callback.onPublished(_pubStreamId);
                    }
                    QosManager.getInstance().reportPublish(streamId, _publishTimeMillis, System.currentTimeMillis(), _audioEnabled, _videoEnabled);
                    break;
                case "unpub-res":
                    QosManager.getInstance().reportPublishResult(_pubStreamId, _unpublishTimeMillis);
                    break;
                case "sub-res":
                    cancelTimeout();
                    // Records the connection id, adding a record if the stream was unknown, before
                    // marking it subscribed.
                    setStreamConnId(streamId, connId);
                    setStreamSubscribed(streamId, true);
                    if (streamId != null && connId != null) {
                        _callback.onSubscribed(streamId, connId);
                    }
                    QosManager.getInstance().reportSubscribe(getUserIdByStream(streamId), streamId, connId, _subscribeTimeMillis, System.currentTimeMillis());
                    break;
                case "unsub-res":
                    QosManager.getInstance().reportSubscribeResult(streamId, connId, getUserIdByStream(streamId), _unsubscribeTimeMillis);
                    break;
                case "webrtc-answer":
                    // The answer SDP travels as a plain string field of the payload.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"),
                            jsonObj.getString("sdp"));
                    _callback.onRemoteAnswer(streamId, connId, sdp);
                    break;
                case "webrtc-candidate":
                    // The candidate field is itself JSON text and must be parsed a second time.
                    JSONObject candidateJson = new JSONObject(jsonObj.getString("candidate"));
                    IceCandidate candidate = jsonToCandidate(candidateJson);
                    _callback.onRemoteCandidate(streamId, connId, candidate);
                    break;
                case "webrtc-icestate":
                    // All three fields must be present; the default in optBoolean below is
                    // therefore never used.
                    if (!jsonObj.has("streamid") || !jsonObj.has("connid") || !jsonObj.has("connected")) {
                        Logging.e(TAG, "webrtc-icestate signal does not match the rules that have been agreed!");
                        return;
                    }

                    boolean connected = jsonObj.optBoolean("connected", true);
                    // The local publish stream is reported under the local user id, and a remote
                    // stream under the user id stored in its record.
                    if (streamId.equals(_pubStreamId)) {
                        _callback.onIceConnectionChanged(_userId, streamId, connId, connected);

                    } else {
                        RTCStreamInfo info = findStream("streamId", streamId);
                        if (info != null) {
                            String onStreamUserId = info.userId;
                            if (onStreamUserId != null) {
                                // Clears the flag so sendSubscribe accepts a new subscribe for the
                                // stream.
                                info.subscribed = false;
                                _callback.onIceConnectionChanged(onStreamUserId, streamId, connId, connected);
                            }
                        }
                    }
                    break;

                case "control-res":
                    cancelTimeout();
                    handleControl(jsonObj);
                    break;
                case "on-player-in":
                    if (_userIds != null) {
                        _userIds.add(userId);
                    }

                    if (_callback != null) {
                        _callback.onUserJoined(userId);
                    }
                    break;
                case "on-player-out":
                    // Removes the first stream recorded for the departing user, then the user id.
                    streamId = getStreamIdByUser(userId);
                    removeStream(streamId);

                    if (_userIds != null) {
                        _userIds.remove(userId);
                    }

                    if (_callback != null) {
                        _callback.onUserLeft(userId);
                    }
                    break;
                case "on-add-stream":
                    boolean enableAudio = jsonObj.optBoolean("enable-audio", true);
                    boolean enableVideo = jsonObj.optBoolean("enable-video", true);

                    // Upserts the stream so a later subscribe for this user can find it.
                    setStreamInfo(streamId, userId, enableAudio, enableVideo);

                    if (_callback != null) {
                        _callback.onStreamAdded(userId, streamId, enableAudio, enableVideo);
                    }
                    break;
                case "on-remove-stream":
                    removeStream(streamId);

                    if (_callback != null) {
                        _callback.onStreamRemoved(userId);
                    }
                    break;
                // Updates the mute flags only when the stream is recorded, but the callback fires
                // either way.
                case "mute-stream":
                    boolean muteAudio = jsonObj.optBoolean("mute-audio");
                    boolean muteVideo = jsonObj.optBoolean("mute-video");

                    setStreamMute(streamId, muteAudio, muteVideo);

                    if (_callback != null) {
                        _callback.onStreamMuted(userId, muteAudio, muteVideo);
                    }
                    break;
                case "create-merge-job-res":
                    cancelTimeout();
                    String mergeJobId = jsonObj.optString("id");
                    if (_callback != null) {
                        _callback.onMergeJobCreated(mergeJobId);
                    }
                    break;
                // Answering each ping with a pong keeps the server from seeing the connection as
                // idle.
                case "ping":
                    sendPong();
                    break;
                default:
                    Logging.i(TAG, "unknown msg type: " + type);
                    break;
            }
        } catch (JSONException e) {
            Logging.e(TAG, "processMessage error: " + e.getMessage());
        }
    }

    /**
     * Reconfigures the shared task and posts it to run SIGNAL_TIMEOUT_MILLISECONDS later;
     * cancelTimeout removes it with removeCallbacks.
     */
    private synchronized void scheduleTimeout(String signal, String streamId) {
        if (_timeoutTask == null) {
            _timeoutTask = new TimeoutTask();
        }

        _timeoutTask.configure(signal, streamId);
        _handler.postDelayed(_timeoutTask, SIGNAL_TIMEOUT_MILLISECONDS);
    }

    private synchronized void cancelTimeout() {
        if (_timeoutTask != null) {
            _handler.removeCallbacks(_timeoutTask);
        }
    }

    /**
     * Messages are dropped unless the channel reports CONNECTED or AUTHORIZED; accepted ones are
     * reposted so processMessage runs on the handler thread.
     */
    @Override
    public void onMessage(final String text) {
        if (_ws.getState() != WebSocketChannel.ConnectionState.CONNECTED && _ws.getState() != WebSocketChannel.ConnectionState.AUTHORIZED) {
            Logging.e(TAG, "Got WebSocket message in non authorized state.");
            return;
        }

        _handler.post(new Runnable() {
            @Override
            public void run() {
                processMessage(text);
            }
        });
    }

    @Override
    public void onOpen() {
        // Auth is sent with the access token and user id from the last connectRoom and the
        // reconnect token currently held.
        sendAuth(_accessToken, _userId, _reconnectToken);
    }

    @Override
    public void onClose(int code, String reason) {
        cancelTimeout();

        if (isActive()) {
            // The publish stream id is cleared on an unexpected close, so the next publish after
            // the rejoin carries no old stream id.
            _pubStreamId = null;
            startRejoin(_shouldRejoin);
        }
    }

    @Override
    public void onError(String error) {
        // The pending timeout is cancelled first so the socket error is not followed by a timeout
        // error for the same request.
        cancelTimeout();
        reportError("WebSocket error: " + error);
    }

    private enum RoomState {
        NEW, AUTHORIZED, CLOSED, ERROR, REJOIN, LEAVE
    }

    private class TimeoutTask implements Runnable {

        private String signal;
        private String streamId;

        public void configure(String signal, String streamId) {
            this.signal = signal;
            this.streamId = streamId;
        }

        @Override
        public void run() {
            // After a disconnect, leave, rejoin or error the timeout is ignored, since that
            // session's request no longer matters.
            if (_state != RoomState.NEW && _state != RoomState.AUTHORIZED) {
                return;
            }

            // A timed-out subscribe releases its flag so sendSubscribe accepts a retry for the
            // same stream.
            if (signal.equals("sub") && !TextUtils.isEmpty(streamId)) {
                setStreamSubscribed(streamId, false);
            }

            if (_callback != null) {
                _callback.onError(20102, "signal: " + signal + " timeout");
            }
        }
    }
}

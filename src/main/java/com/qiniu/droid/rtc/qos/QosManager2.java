/*
 * Turns RTC SDK lifecycle, signalling, connection and media-statistics events into `EventItem`
 * records and hands each one to a single shared `QosReporter`. Each report method builds an item
 * of one `QosEventType`, fills its `params` map (durations are always end minus start in the
 * caller's time unit) and calls `addEvent`, which may batch, persist or upload. `init` must run
 * before the other calls because the reporter ignores everything until `start2` has stored a
 * context. The only state kept here besides the reporter is the per-init id and the last room
 * state, which is used to drop repeated room-state reports. Leave-room and uninit also force a
 * flush so their events are queued for upload.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.util.CpuUsage;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import websocket.client.core.net.metrics.ConnectionInfo;

public class QosManager2 {
    /**
     * Single instance, created on the first `getInstance` call and shared by every caller
     * afterwards.
     */
    private static QosManager2 shared;

    @NonNull private final QosReporter reporter;
    private String sdkId;
    /**
     * Last room state that was actually reported; it starts at -1, so the first report is skipped
     * only if it also passes -1.
     */
    private int roomState;

    /**
     * Synchronized so two threads racing on the first call cannot each create an instance and end
     * up with separate reporters.
     */
    public static synchronized QosManager2 getInstance() {
        if (shared == null) {
            shared = new QosManager2();
        }
        return shared;
    }

    private QosManager2() {
        // Following the reporter's constructor order, the two numbers are `batchSize` 10 (buffered
        // items before composing and caching) and `uploadInterval` 30 (counted cached items before
        // an upload is started).
        reporter = new QosReporter(
                "QosManagerV2",
                "https://qos-collector.example",
                "/v1/rtcevent",
                "/v1/rtctask",
                "qn_qos_2.log",
                10,
                30);

        this.roomState = -1;
    }

    /**
     * `start2` must come before `reportInit`, otherwise the init event is dropped because the
     * reporter is not yet running; the id made here is new on every call and is separate from the
     * reporter's persisted `SDK_ID`.
     */
    public void init(Context context){
        reporter.start2(context, "2.0");

        sdkId = String.valueOf(DeviceUtils2.randomNonNegativeLong());

        reportInit();
    }

    /**
     * Forwards user details to the reporter's event and feature recorders; it does nothing if
     * `init` has not started the reporter.
     */
    public void recordMetrics(String engineType, String userId, String appId) {
        reporter.appendSessionInfo(engineType, userId, appId);
    }

    /**
     * A null or empty session id is replaced by the current time in milliseconds as a decimal
     * string, so events always carry some session id.
     */
    public void reportSession(String sessionId) {
        String id = sessionId;
        if (TextUtils.isEmpty(sessionId)) {
            id = Long.toString(System.currentTimeMillis());
        }
        reporter.appendSessionId(id);
    }

    private String getSdkId() {
        return sdkId;
    }

    /**
     * The init event carries the per-init id and whether the default DNS option is enabled, read
     * at the moment of the call.
     */
    private void reportInit() {
        EventItem evt = new EventItem(QosEventType.EVENT_INIT);
        evt.params.put("id", getSdkId());
        evt.params.put("default_happy_dns", QNRTCEnv.isUseDefaultHappyDns());
        reporter.addEvent(evt);
    }

    public void reportJoinRoom(String roomToken, String userId) {
        EventItem evt = new EventItem(QosEventType.EVENT_JOIN_ROOM);
        evt.params.put("room_token", roomToken);
        evt.params.put("user_data", userId);
        reporter.addEvent(evt);
    }

    /**
     * `signal_take_time` is `endTime - startTime`, for example 1250 - 1000 = 250; the upstream IP
     * is read from `iceCandidate.ip`, and the `tracks` key is left out entirely when the list is
     * null.
     */
    public void reportPublishPc(long startTime,
                                long endTime,
                                List<? extends QosTrack> tracks,
                                RtcError rtcError,
                                JSONObject candidateInfo) {
        EventItem evt = new EventItem(QosEventType.EVENT_PUBLISH_PC, rtcError);
        evt.params.put("signal_take_time", endTime - startTime);
        if (candidateInfo!= null){
            evt.params.put("up_stream_ip",candidateInfo.optJSONObject("iceCandidate").optString("ip"));
        }
        if (tracks != null) {
            evt.params.put("tracks", tracksToJson(tracks));
        }
        reporter.addEvent(evt);
    }

    /**
     * Same timing rule as the publish report; the downstream IP comes from the candidate's
     * `iceCandidate.ip` when candidate info is given.
     */
    public void reportSubscribePc(long startTime, long endTime, RtcError rtcError, JSONObject candidateInfo) {
        EventItem evt = new EventItem(QosEventType.EVENT_SUBSCRIBE_PC, rtcError);
        evt.params.put("signal_take_time", endTime - startTime);
        if (candidateInfo!= null){
            evt.params.put("down_stream_ip",candidateInfo.optJSONObject("iceCandidate").optString("ip"));
        }
        reporter.addEvent(evt);
    }

    /**
     * The flush runs after the event is added so that the leave event is part of the payload
     * composed for upload; if an upload is already running, the flush returns without doing
     * anything.
     */
    public void reportLeaveRoom(int code) {
        EventItem evt = new EventItem(QosEventType.EVENT_LEAVE_ROOM);
        evt.params.put("leave_reason_code", code);
        reporter.addEvent(evt);
        reporter.flush();
    }

    /**
     * `tracksToJson` turns a null list into an empty array, so the `tracks` key is always present
     * here, unlike in the publish-PC report.
     */
    public void reportUnpublishTracks(long startTime, long endTime, List<? extends QosTrack> tracks, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_UNPUBLISH_TRACKS, rtcError);
        evt.params.put("tracks", tracksToJson(tracks));
        evt.params.put("signal_take_time", endTime - startTime);
        reporter.addEvent(evt);
    }

    public void reportUnsubscribeTracks(long startTime, long endTime, List<? extends QosTrack> tracks, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_UNSUBSCRIBE_TRACKS, rtcError);
        evt.params.put("tracks", tracksToJson(tracks));
        evt.params.put("signal_take_time", endTime - startTime);
        reporter.addEvent(evt);
    }

    /**
     * Elapsed time is measured up to the moment of this call rather than taken from an end time
     * passed in by the caller.
     */
    public void reportKickout(String remoteUserId, long startTime, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_KICKOUT_USER, rtcError);
        evt.params.put("user_id", remoteUserId);
        evt.params.put("signal_take_time", System.currentTimeMillis() - startTime);
        reporter.addEvent(evt);
    }

    public void reportPublishTracks(long startTime, long endTime, List<? extends QosTrack> tracks, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_PUBLISH_TRACKS, rtcError);
        evt.params.put("signal_take_time", endTime - startTime);
        evt.params.put("tracks", tracksToJson(tracks));
        reporter.addEvent(evt);
    }

    /**
     * Each entry in the subscribe description's `tracks` array is copied with `trackid` renamed to
     * `track_id`; a missing `status` becomes false and a missing profile becomes an empty string,
     * following the `opt*` defaults.
     */
    public void reportSubscribeTracks(long startTime, long endTime, RtcError rtcError, JSONObject subDesc) {
        EventItem evt = new EventItem(QosEventType.EVENT_SUBSCRIBE_TRACKS, rtcError);
        evt.params.put("signal_take_time", endTime - startTime);
        if (subDesc != null) {
            JSONArray trackArr = new JSONArray();
            JSONArray trackInfoArr = subDesc.optJSONArray("tracks");
            for (int i = 0; i < trackInfoArr.length(); i++) {
                JSONObject trackJson = new JSONObject();
                JSONObject trackInfo = trackInfoArr.optJSONObject(i);
                JsonUtils2.safePut(trackJson, "track_id", trackInfo.optString("trackid"));
                JsonUtils2.safePut(trackJson, "status", trackInfo.optBoolean("status"));
                JsonUtils2.safePut(trackJson, "profile", trackInfo.optString("profile"));
                trackArr.put(trackJson);
            }
            evt.params.put("tracks",trackArr);
        }

        reporter.addEvent(evt);

    }

    /**
     * Shared by the two auth reports: DNS time and server IP are always written as 0 and "", an
     * empty error message becomes "", and `room_token` is written only when non-null, which the
     * signal auth report never supplies.
     */
    private void fillAuthInfo(EventItem evt, long startTime,long endTime, RtcError rtcError, String roomToken, String userToken) {

        evt.params.put("auth_start_time", startTime);
        evt.params.put("auth_dns_time", 0);
        evt.params.put("auth_server_ip", "");
        evt.params.put("auth_error_code", rtcError.getErrorCode());
        evt.params.put("auth_error_message", rtcError.isMessageEmpty()? "": rtcError.getMessage());
        evt.params.put("auth_take_time", endTime - startTime);
        if(roomToken != null) {
            evt.params.put("room_token",roomToken);
        }
        evt.params.put("access_token",userToken);
    }

    /**
     * The end time is taken when this method is called, so the caller should report immediately
     * after the auth step finishes.
     */
    public void reportMcsAuth(long startTime, RtcError rtcError, String roomToken, String userToken) {
        EventItem evt = new EventItem(QosEventType.EVENT_MCS_AUTH);
        long endTime = System.currentTimeMillis();
        fillAuthInfo(evt, startTime, endTime, rtcError, roomToken, userToken);
        reporter.addEvent(evt);
    }

    /**
     * Passes null for the room token, so signal auth events carry only the access token.
     */
    public void reportSignalAuth(long startTime, RtcError rtcError, String userToken) {
        EventItem evt = new EventItem(QosEventType.EVENT_SIGNAL_AUTH);
        long endTime = System.currentTimeMillis();
        fillAuthInfo(evt, startTime, endTime, rtcError, null, userToken);
        reporter.addEvent(evt);
    }

    public void reportMuteTracks(long startTime, long endTime, List<?extends QosTrack> tracks, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_MUTE_TRACKS, rtcError);
        evt.params.put("tracks", tracksToJson(tracks));
        evt.params.put("signal_take_time", endTime - startTime);
        reporter.addEvent(evt);
    }

    /**
     * Carries only the sampling period; no per-track data is attached to this event.
     */
    public void reportStatistics(int periodMs) {
        EventItem evt = new EventItem(QosEventType.EVENT_STATISTICS);
        evt.params.put("period_ms", periodMs);
        reporter.addEvent(evt);
    }

    /**
     * Builds one `track_stats` entry from a single report; a null report is ignored, and the CPU
     * load is sampled at the moment of the call.
     */
    @SuppressWarnings("unchecked")
    public void reportMediaStatistics(QNStatisticsReport report) {
        if(report == null) {
            return;
        }

        EventItem evt = new EventItem(QosEventType.EVENT_MEDIA_STATISTICS);
        evt.params.put("cpu_loading", CpuUsage.getUsage());
        JSONArray trackStats = new JSONArray();
        // Any kind other than `VIDEO` is treated as audio for the choice of bitrate, loss rate and
        // extra fields.
        boolean isVideo = report.trackKind == QNTrackKind.VIDEO;
        JSONObject trackJson1 = new JSONObject();
        JsonUtils2.safePut(trackJson1, "track_id", report.trackId);
        JsonUtils2.safePut(trackJson1, "kind", report.trackKind);
        JsonUtils2.safePut(trackJson1, "framerate", report.frameRate);
        JsonUtils2.safePut(trackJson1, "bps", isVideo ? report.videoBitrate : report.audioBitrate);
        JsonUtils2.safePut(trackJson1, "packet_lost_rate",  isVideo ? report.videoPacketLostRate : report.audioPacketLostRate);
        JsonUtils2.safePut(trackJson1, "rtt", report.rtt);
        JSONObject extraStats = new JSONObject();
        Map<String, Object> extraStatsMap = report.getExtraStats();
        if(isVideo) {
            // These three counters are copied as they are and may be null when the report has no
            // such key, whereas the frame counts below fall back to 0.
            JsonUtils2.safePut(extraStats, "nack_count", extraStatsMap.get("nack_count"));
            JsonUtils2.safePut(extraStats, "fir_count", extraStatsMap.get("fir_count"));
            JsonUtils2.safePut(extraStats, "pli_count", extraStatsMap.get("pli_count"));
            JsonUtils2.safePut(extraStats, "width", report.width);
            JsonUtils2.safePut(extraStats, "height", report.height);
            JsonUtils2.safePut(extraStats, "frame_encoded", extraStatsMap.get("frame_encoded") == null ? 0 : extraStatsMap.get("frame_encoded"));
            JsonUtils2.safePut(extraStats, "frame_decoded", extraStatsMap.get("frame_decoded") == null ? 0 : extraStatsMap.get("frame_decoded"));
        } else {
            // The stored volume must be a `Double` for this cast to succeed; an absent value is
            // written as 0.
            JsonUtils2.safePut(extraStats, "track_audio_volume", extraStatsMap.get("track_audio_volume") == null ? 0 : (Double)extraStatsMap.get("track_audio_volume"));
        }
        // Jitter delay and byte counters apply to both kinds and default to 0 when the extra-stats
        // map lacks them.
        JsonUtils2.safePut(extraStats, "jitter_buffer_delay", extraStatsMap.get("jitter_buffer_delay") == null ? 0 : extraStatsMap.get("jitter_buffer_delay"));
        JsonUtils2.safePut(extraStats, "bytes_sent", extraStatsMap.get("bytes_sent") == null ? 0 : extraStatsMap.get("bytes_sent"));
        JsonUtils2.safePut(extraStats, "bytes_received", extraStatsMap.get("bytes_received") == null ? 0 : extraStatsMap.get("bytes_received"));
        JsonUtils2.safePut(trackJson1, "extra_stats", extraStats);
        trackStats.put(trackJson1);
        evt.params.put("track_stats", trackStats);
        reporter.addEvent(evt);
    }

    /**
     * Only a change of state is reported: the sequence 1, 1, 2 produces two events, and a repeat
     * with a different code is dropped. The stored state is updated only after the event has been
     * added.
     */
    public void reportRoomState(int roomState, int code, String remoteUserId) {
        if (roomState == this.roomState) {
           return;
        }
        EventItem evt = new EventItem(QosEventType.EVENT_ROOM_STATE_CHANGED);
        evt.params.put("room_state", roomState);
        evt.params.put("state_change_code", code);
        // Despite the key name, the value written is the remote user id, with null turned into "".
        evt.params.put("state_change_reason", remoteUserId == null ? "" : remoteUserId);
        reporter.addEvent(evt);
        this.roomState = roomState;
    }

    public void reportSdkError(int errorCode, String errorInfo) {
        EventItem evt = new EventItem(QosEventType.EVENT_SDK_ERROR);
        evt.params.put("error_code", errorCode);
        evt.params.put("error_msg", errorInfo);
        reporter.addEvent(evt);
    }

    /**
     * `add` and `remove` are written only when their arrays are non-null, so a report may carry
     * only one of them.
     */
    public void reportMergeTracks(String profile, JSONArray added, JSONArray removed) {
        EventItem evt = new EventItem(QosEventType.EVENT_UPDATE_MERGE_TRACKS);
        evt.params.put("id", profile);
        if (added != null) {
            evt.params.put("add", added);
        }
        if (removed != null) {
            evt.params.put("remove", removed);
        }
        reporter.addEvent(evt);
    }

    public void reportStopMerge(String profile) {
        EventItem evt = new EventItem(QosEventType.EVENT_STOP_MERGE);
        evt.params.put("id", profile);
        reporter.addEvent(evt);
    }

    public void reportCreateMergeJob(long startTime, long endTime, String profile, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_CREATE_MERGE_JOB, rtcError);
        evt.params.put("id", profile);
        evt.params.put("signal_take_time", endTime - startTime);
        reporter.addEvent(evt);
    }

    public void reportCreateForwardJob(long startTime, long endTime, String roomName, RtcError rtcError) {
        EventItem evt = new EventItem(QosEventType.EVENT_CREATE_FORWARD_JOB, rtcError);
        evt.params.put("id", roomName);
        evt.params.put("signal_take_time", endTime - startTime);
        reporter.addEvent(evt);
    }

    public void reportStopForwardJob(String roomName) {
        EventItem evt = new EventItem(QosEventType.EVENT_STOP_FORWARD_JOB);
        evt.params.put("id", roomName);
        reporter.addEvent(evt);
    }

    /**
     * `pc_type` is 0 for the publishing connection and 1 for the subscribing one; the same
     * encoding is used in the ICE report.
     */
    public void reportDeviceChanged(boolean isPubPc, int state) {
        EventItem evt = new EventItem(QosEventType.EVENT_DEVICE_CHANGED);
        evt.params.put("pc_type", isPubPc ? 0 : 1);
        evt.params.put("state", state);
        reporter.addEvent(evt);
    }

    public void reportIceConnectionState(boolean isPubPc, int ordinal, String stateStr, String candidateId) {
        EventItem evt = new EventItem(QosEventType.EVENT_ICE_CONNECTION_STATE);
        evt.params.put("pc_type", isPubPc ? 0 : 1);
        evt.params.put("state", ordinal);
        evt.params.put("state_name", stateStr);
        evt.params.put("id", candidateId);
        reporter.addEvent(evt);
    }

    /**
     * Records the track whose first frame was decoded.
     */
    public void reportFirstFrameDecoded(String mTrackId) {
        EventItem evt = new EventItem(QosEventType.EVENT_FIRST_FRAME_DECODED);
        evt.params.put("track_id", mTrackId);
        reporter.addEvent(evt);
    }

    /**
     * Uses the same per-init id as `reportInit` and flushes afterwards so that the final event is
     * queued for upload.
     */
    public void reportUninit() {
        EventItem evt = new EventItem(QosEventType.EVENT_UNINIT);
        evt.params.put("id", getSdkId());
        reporter.addEvent(evt);
        reporter.flush();
    }

    public void reportDefaultSetting(JSONObject setting) {
        EventItem evt = new EventItem(QosEventType.EVENT_DEFAULT_SETTING);
        evt.params.put("setting",setting);
        reporter.addEvent(evt);
    }

    /**
     * All three abnormal-disconnect reports share one event type and are told apart only by
     * `event_reason`.
     */
    public void reportAbnormalPublishPc() {
        EventItem evt = new EventItem(QosEventType.EVENT_ABNORMAL_DISCONNECT);
        evt.params.put("event_reason","on-pubpc-restart-notify");
        evt.params.put("event_description","local media stream sends no data for a long time");
        reporter.addEvent(evt);
    }

    public void reportAbnormalSubscribePc() {
        EventItem evt = new EventItem(QosEventType.EVENT_ABNORMAL_DISCONNECT);
        evt.params.put("event_reason","on-subpc-restart-notify");
        evt.params.put("event_description","remote media stream sends no data for a long time");
        reporter.addEvent(evt);
    }

    public void reportWebsocketError(String errorMessage) {
        EventItem evt = new EventItem(QosEventType.EVENT_ABNORMAL_DISCONNECT);
        evt.params.put("event_reason","websocket_error");
        evt.params.put("event_description",errorMessage);
        reporter.addEvent(evt);
    }

    /**
     * Fills the same track fields as `reportSubscribeTracks`, but under the sub-profile event
     * type.
     */
    public void reportSubProfile(long startTime, long endTime, RtcError rtcError, JSONObject subDesc) {
        EventItem evt = new EventItem(QosEventType.EVENT_SUB_PROFILE, rtcError);
        evt.params.put("signal_take_time", endTime - startTime);
        if(subDesc != null){
            JSONArray trackArr = new JSONArray();
            JSONArray trackInfoArr = subDesc.optJSONArray("tracks");
            for (int i = 0; i < trackInfoArr.length(); i++){
                JSONObject trackJson = new JSONObject();
                JSONObject trackInfo = trackInfoArr.optJSONObject(i);
                JsonUtils2.safePut(trackJson,"track_id",trackInfo.optString("trackid"));
                JsonUtils2.safePut(trackJson,"status",trackInfo.optBoolean("status"));
                JsonUtils2.safePut(trackJson,"profile",trackInfo.optString("profile"));
                trackArr.put(trackJson);
            }
            evt.params.put("tracks",trackArr);
        }
        reporter.addEvent(evt);
    }

    /**
     * With a null argument the event is still sent, only without the track and profile fields.
     */
    public void reportProfileChange(JSONObject profileInfo) {
        EventItem evt = new EventItem(QosEventType.EVENT_PROFILE_CHANGE_NOTIFY);
        if(profileInfo != null) {
            evt.params.put("track_id", profileInfo.optString("trackid"));
            evt.params.put("profile", profileInfo.optString("profile"));
        }
        reporter.addEvent(evt);
    }

    /**
     * Copies DNS and socket timings from the connection info; a null node info is written as "".
     */
    public void reportWebsocketConnect(ConnectionInfo connectionInfo) {
        EventItem evt = new EventItem(QosEventType.EVENT_WEBSOCKET_CONNECT);
        evt.params.put("happy_dns_resolve_time", connectionInfo.getResolveTime());
        evt.params.put("happy_dns_take_effect", connectionInfo.isHappyDnsTakeEffect());
        evt.params.put("socket_connect_time", connectionInfo.getConnectTime());
        evt.params.put("socket_connect_success", connectionInfo.isConnectSuccess());
        evt.params.put("socket_node_info", connectionInfo.getNodeInfo() == null ? "" : connectionInfo.getNodeInfo());
        reporter.addEvent(evt);
    }

    public void reportWebsocketHandshake(long handshakeTime, boolean success) {
        EventItem evt = new EventItem(QosEventType.EVENT_WEBSOCKET_HANDSHAKE);
        evt.params.put("socket_handshake_time",handshakeTime);
        evt.params.put("socket_handshake_success",success);
        reporter.addEvent(evt);
    }

    /**
     * A null list gives an empty array; each track is serialized by its own `toJson`, in list
     * order.
     */
    private static JSONArray tracksToJson(List<? extends QosTrack> tracks) {
        JSONArray arr = new JSONArray();
        if (tracks != null) {
            for (QosTrack t : tracks) {
                arr.put(t.toJson());
            }
        }
        return arr;
    }
}

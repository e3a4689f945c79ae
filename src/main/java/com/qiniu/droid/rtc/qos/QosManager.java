/*
 * Process-wide singleton that turns SDK activity into EventItem objects, each a numeric id plus a
 * param map, and hands them to a single QosReporter. init starts the reporter with a context and
 * records event 1 only when start2 returns true. Each report method fills params and calls
 * addEvent. Statistics go through addStats instead, and some methods also append reporter tasks or
 * flush. Room states are filtered against the last one recorded, so repeats are dropped.
 */
package com.qiniu.droid.rtc.qos;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.engine.core.RTCPeerConnection;

public class QosManager {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static QosManager instance;

    private final QosReporter reporter;

    /**
     * Starts at -1, so the first reportRoomState call is recorded unless its state is itself -1.
     */
    private int lastRoomState;

    public static synchronized QosManager getInstance() {
        if (instance == null) {
            instance = new QosManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager. The reporter exists from
     * construction onward, before init is called.
     */
    private QosManager() {
        reporter = new QosReporter("QosManagerV1", "https://telemetry.example",
                "/v1/rtcevent", "/v1/rtctask",
                "qn_qos.log", 10,
                200);
        lastRoomState = -1;
    }

    public void init(Context context) {
        if (reporter.start2(context, "1.0")) {
            reporter.addEvent(new EventItem(1));
        }
    }

    public void reportRoomToken(String token) {
        EventItem item = new EventItem(3);
        item.params.put("room_token", token);
        reporter.addEvent(item);
    }

    public void setUserInfo(String userId, String roomName, String appId) {
        reporter.appendSessionInfo(userId, roomName, appId);
    }

    /**
     * A null or empty id is replaced by the current epoch milliseconds written as a decimal
     * string.
     */
    public void setSessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = Long.toString(System.currentTimeMillis());
        }
        reporter.appendSessionId(sessionId);
    }

    /**
     * auth_take_time is end minus start: 1000 and 1250 give 250. The error message is blanked when
     * resultCode is 0. DNS time and server IP are always 0 and empty. room_token is added only
     * when it is non-null.
     */
    public void fillAuthEvent(EventItem item, long startTimeInMs, long endTimeInMs,
                              int resultCode, String message, String roomToken, String accessToken) {
        item.params.put("auth_start_time", startTimeInMs);
        item.params.put("auth_dns_time", 0);
        item.params.put("auth_server_ip", "");
        item.params.put("auth_error_code", resultCode);
        item.params.put("auth_error_message", resultCode == 0 ? "" : message);
        item.params.put("auth_take_time", endTimeInMs - startTimeInMs);
        if (roomToken != null) {
            item.params.put("room_token", roomToken);
        }
        item.params.put("access_token", accessToken);
    }

    public void reportAuth(long startTimeInMs, long endTimeInMs, int resultCode,
                           String message, String roomToken, String accessToken) {
        EventItem item = new EventItem(4);
        fillAuthEvent(item, startTimeInMs, endTimeInMs, resultCode, message, roomToken, accessToken);
        reporter.addEvent(item);
    }

    /**
     * Uses the current time as the end time and sends no room token.
     */
    public void reportAuthError(int resultCode, String message, long startTimeInMs,
                                String accessToken) {
        EventItem item = new EventItem(5);
        fillAuthEvent(item, startTimeInMs, System.currentTimeMillis(), resultCode, message, null, accessToken);
        reporter.addEvent(item);
    }

    public void reportPublish(String streamId, long startTimeInMs, long endTimeInMs,
                              boolean hasAudio, boolean hasVideo) {
        EventItem item = new EventItem(7);
        item.params.put("enable_audio", hasAudio ? 1 : 0);
        item.params.put("enable_video", hasVideo ? 1 : 0);
        item.params.put("result_code", 0);
        item.params.put("stream_id", streamId);
        item.params.put("signal_take_time", endTimeInMs - startTimeInMs);
        reporter.addEvent(item);
    }

    public void reportSubscribe(String remoteUserId, String streamId, String connId,
                                long startTimeInMs, long endTimeInMs) {
        EventItem item = new EventItem(10);
        item.params.put("user_id", remoteUserId);
        item.params.put("result_code", 0);
        item.params.put("stream_id", streamId);
        item.params.put("conn_id", connId);
        item.params.put("signal_take_time", endTimeInMs - startTimeInMs);
        reporter.addEvent(item);
    }

    public void reportLeave(int reason) {
        // leave room
        EventItem item = new EventItem(6);
        item.params.put("leave_reason_code", reason);
        reporter.addEvent(item);
        reporter.flush();
    }

    public void reportPublishResult(String streamId, long startTimeInMs) {
        // signal_take_time is measured from startTimeInMs up to now, not to a supplied end time.
        EventItem item = new EventItem(9);
        item.params.put("result_code", 0);
        item.params.put("stream_id", streamId);
        item.params.put("signal_take_time", System.currentTimeMillis() - startTimeInMs);
        reporter.addEvent(item);
    }

    public void reportSubscribeResult(String streamId, String connId, String remoteUserId, long startTimeInMs) {
        EventItem item = new EventItem(12);
        item.params.put("user_id", remoteUserId);
        item.params.put("result_code", 0);
        item.params.put("stream_id", streamId);
        item.params.put("conn_id", connId);
        item.params.put("signal_take_time", System.currentTimeMillis() - startTimeInMs);
        reporter.addEvent(item);
    }

    public void reportUserEvent(String userId, long startTimeInMs) {
        EventItem item = new EventItem(16);
        item.params.put("user_id", userId);
        item.params.put("result_code", 0);
        item.params.put("signal_take_time", System.currentTimeMillis() - startTimeInMs);
        reporter.addEvent(item);
    }

    public void reportDeviceConfig(String streamId, int iceConnectState, long startTimeInMs,
                                   long endTimeInMs, QNRTCSetting setting) {
        // setting, its camera id and both video formats must be non-null, or this throws.
        // audio_device_id is always empty.
        long timeTaken = endTimeInMs - startTimeInMs;
        EventItem item = new EventItem(8);
        item.params.put("stream_id", streamId);
        item.params.put("audio_device_id", "");
        item.params.put("video_device_id", setting.getCameraID().toString());
        QNVideoFormat previewFormat = setting.getVideoPreviewFormat();
        item.params.put("preview_video_width", previewFormat.width);
        item.params.put("preview_video_height", previewFormat.height);
        item.params.put("preview_video_fps", previewFormat.frameRate);
        QNVideoFormat encodeFormat = setting.getVideoEncodeFormat();
        item.params.put("encode_video_width", encodeFormat.width);
        item.params.put("encode_video_height", encodeFormat.height);
        item.params.put("encode_video_fps", encodeFormat.frameRate);
        item.params.put("video_bitrate", setting.getVideoBitrate());
        item.params.put("ice_take_time", timeTaken);
        item.params.put("ice_connect_state", iceConnectState);
        reporter.addEvent(item);
    }

    public void reportFirstPlay(String userId, String streamId, String connId,
                                int iceConnectState, long iceStartTime, long iceEndTime) {
        // Computes two durations: ice_take_time up to the given end, and first_play_take_time up
        // to now. Example: start 1000, ICE end 1300, now 2000 gives 300 and 1000.
        long timeTaken = System.currentTimeMillis() - iceStartTime;
        EventItem item = new EventItem(11);
        item.params.put("user_id", userId);
        item.params.put("stream_id", streamId);
        item.params.put("conn_id", connId);
        item.params.put("ice_take_time", iceEndTime - iceStartTime);
        item.params.put("ice_connect_state", iceConnectState);
        item.params.put("first_play_take_time", timeTaken);
        reporter.addEvent(item);
    }

    public void reportMuteAudio(boolean muted) {
        EventItem item = new EventItem(13);
        item.params.put("mute_flag", muted ? 1 : 0);
        reporter.addEvent(item);
        // The task is appended whether muting or unmuting; only mute_flag tells the two apart.
        reporter.appendTask("mute_audio");
    }

    public void reportMuteVideo(boolean muted) {
        EventItem item = new EventItem(14);
        item.params.put("mute_flag", muted ? 1 : 0);
        reporter.addEvent(item);
        // As with audio, the "mute_video" task is appended for both values of muted.
        reporter.appendTask("mute_video");
    }

    public void reportPeriod(int periodInMs) {
        EventItem item = new EventItem(15);
        item.params.put("period_ms", periodInMs);
        reporter.addEvent(item);
    }

    public void reportRoomState(int state) {
        // Example: states 2, 2, 3 record only 2 and 3. lastRoomState is updated only after an item
        // is queued.
        if (state == lastRoomState) {
            // 过滤相同的状态
            return;
        }
        EventItem item = new EventItem(17);
        item.params.put("room_state", state);
        reporter.addEvent(item);
        lastRoomState = state;
    }

    public void reportStatistics(QNStatisticsReport report, RTCPeerConnection peerConnection, String selfUserId) {
        // The track key is split on "-": "abc-xyz" gives stream "abc" and conn "xyz", "abc" gives
        // conn "". Parts after the second one are ignored.
        String[] ids = peerConnection.getTrackKey().split("-");
        EventItem item = new EventItem(0);
        String streamId = ids[0];
        String connId = ids.length > 1 ? ids[1] : "";
        // An empty remote id marks the local user's own stream.
        String remoteUserId = selfUserId.equals(report.userId) ? "" : report.userId; // 留空表示自己
        item.params.put("local_user_id", selfUserId);
        item.params.put("remote_user_id", remoteUserId);
        item.params.put("stream_id", streamId);
        item.params.put("conn_id", connId);
        item.params.put("vfps", report.frameRate);
        item.params.put("abps", report.audioBitrate);
        item.params.put("vbps", report.videoBitrate);
        // The loss rates are divided by 100: a reported 5 is sent as 0.05.
        item.params.put("audio_packet_loss_rate", report.audioPacketLostRate / 100f);
        item.params.put("video_packet_loss_rate", report.videoPacketLostRate / 100f);
        reporter.addStats(item);
    }

    public void reportError(int code, String message) {
        EventItem item = new EventItem(20);
        item.params.put("error_code", code);
        item.params.put("error_msg", message);
        reporter.addEvent(item);
    }

    /**
     * Passes the raw string to the reporter as a task, under the manager's lock.
     */
    public synchronized void writeLog(String log) {
        reporter.appendTask(log);
    }

    /**
     * Only clears the reporter's tasks; it does not call reporter.flush the way reportLeave does.
     */
    public synchronized void flush() {
        reporter.clearTasks();
    }
}

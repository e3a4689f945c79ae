/*
 * Base for room classes. It turns a room token into appId, roomName and userId, then exchanges the
 * token with the room auth service for an access token and a session id. parseRoomToken must
 * succeed before requestMcsAuth, because the auth query is built from those three fields. Both
 * methods return an RtcError with code 0 on success, or log and return a coded error on failure.
 * reset clears all room state, including any pending token.
 */
package com.qiniu.droid.rtc.room;

import android.content.Context;
import android.net.Uri;

import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.net.ServerUrls;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

/**
 * Parsing of the room token and room auth (MCS), giving the access token for signalling
 */
abstract class BaseRoom {
    private static final String TAG = "RTCBaseRoom";

    protected final Context context;
    protected String appId;
    protected String roomName;
    protected String userId;
    /* Access token returned by MCS auth */
    protected String token;
    protected String sessionId;
    /* Token for the next auth only, cleared after use */
    protected String pendingToken;

    BaseRoom(Context context) {
        this.context = context;
    }

    /**
     * The room token has three parts split by ":", the third is base64 JSON with appId, roomName, userId
     */
    protected RtcError parseRoomToken(String roomToken) {
        if (roomToken == null) {
            return error(20108, "parseRoomToken error: roomToken is null!");
        }
        String[] parts = roomToken.split(":");
        // Anything other than exactly three colon-separated parts fails with 20103. String.split
        // drops trailing empty parts, so a:b: counts as two parts.
        if (parts.length != 3) {
            return error(20103, "parseRoomToken error: roomToken does not match the rules that have been agreed!");
        }
        String json = DeviceUtils2.base64Decode(parts[2]);
        if (json == null) {
            return error(20103, "parseRoomToken error: roomToken contain illegal characters!");
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Missing keys do not fail parsing, because optString supplies a default instead of
            // throwing. Only JSON that cannot be parsed gives 20104.
            appId = obj.optString("appId");
            roomName = obj.optString("roomName");
            userId = obj.optString("userId");
            return new RtcError(0, null);
        } catch (JSONException e) {
            return error(20104, "parseRoomToken error: " + e.getMessage());
        }
    }

    /**
     * Blocking HTTP GET, called on the room thread; on success it keeps the access token and sessionId
     */
    protected RtcError requestMcsAuth(String roomToken) {
        // Every value is URL-encoded, and the room token is sent as a query parameter of the GET.
        String url = ServerUrls.getMcsServer(context) + "/v3/rooms/auth?appId=" + Uri.encode(appId) + "&roomName="
                + Uri.encode(roomName) + "&user=" + Uri.encode(userId) + "&token=" + Uri.encode(roomToken);
        HttpConnection conn = new HttpConnection("GET", url, null);
        String answer = conn.sendRequest(false);
        // A null answer means the request failed, and the connection's own error code and message
        // are passed on.
        if (answer == null) {
            return error(conn.getErrorCode(), conn.getErrorMessage());
        }
        try {
            JSONObject obj = new JSONObject(answer);
            // A reply that is valid JSON but lacks these keys still returns success.
            token = obj.optString("accessToken");
            sessionId = obj.optString("sessionId");
            return new RtcError(0, null);
        } catch (JSONException e) {
            return error(20104, "requestMcsAuth error: " + e.getMessage());
        }
    }

    protected void reset() {
        appId = null;
        roomName = null;
        userId = null;
        token = null;
        sessionId = null;
        pendingToken = null;
    }

    /**
     * Every failure is logged under RTCBaseRoom before it is returned.
     */
    private static RtcError error(int code, String message) {
        Logging.e(TAG, message);
        return new RtcError(code, message);
    }
}

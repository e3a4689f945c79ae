/*
 * Exchanges signalling messages with a server over a WebSocket, each framed as the text
 * "type=json". All socket actions, sends, listener changes and received messages run on one
 * private handler thread, and the public methods post their work to it. connect decodes the access
 * token to get the server URL and opens the channel. Received text is split at its first '='.
 * Pings are answered with pongs, a successful auth-res marks the channel authorized, and every
 * parsed message goes to SignalDispatcher, which pairs replies with pending requests or fans them
 * out to listeners. A drop that was not caused locally is retried after one second while
 * auto-reconnect is on.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.qos.QosManager2;
import com.qiniu.droid.rtc.room.WebSocketChannel;
import com.qiniu.droid.rtc.room.WebSocketListener;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public class SignalClient implements WebSocketListener, RtcSession {
    private static final String TAG = "RTCSignalClient";
    /**
     * These switches are all false, so message bodies and ping/pong traffic stay out of the logs.
     */
    private static final Boolean logMessageBody = false;
    private static final Boolean logReceivedBody = false;
    private static final Boolean logHeartbeat = false;

    private final SignalCallback listener;
    /**
     * When true, connect never opens a socket, and sends go ahead without a channel and only log.
     */
    @VisibleForTesting
    private boolean mockMode = false;

    private WebSocketChannel webSocket;
    /**
     * Volatile because caller threads read it while the handler thread sets it. Only
     * closeConnection or forceClose set it true, and connect resets it to false.
     */
    private volatile boolean closed;

    private String signalingUrl;

    private String accessToken;

    private final SignalDispatcher dispatcher;
    private final Handler handler;

    /**
     * The same set instance is given to the dispatcher, so a type placed here is neither sent nor
     * dispatched.
     */
    @VisibleForTesting
    @NonNull
    private Set<SignalType> mockSkipTypes = new HashSet<>();
    /**
     * Decides whether onClosed fires once a close is final. disconnect(false) turns it off and
     * connect turns it back on.
     */
    private volatile boolean notifyOnClose;
    /**
     * Read in handleClose. When it is false, an unexpected drop goes straight to onClosed instead
     * of a retry.
     */
    private volatile boolean autoReconnect = true;

    public SignalClient(SignalCallback listener) {
        this(false, listener);
    }

    /**
     * Starts a dedicated handler thread that lives until destroy quits its looper. The dispatcher
     * starts a second thread of its own for request timeouts.
     */
    SignalClient(boolean mockMode, SignalCallback callback) {
        this.mockMode = mockMode;
        listener = callback;

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        dispatcher = new SignalDispatcher(listener, mockSkipTypes);

        closed = false;
        notifyOnClose = true;
    }

    @Override
    public void connect(String accessToken) {
        Logging.d(TAG, "connect()");
        // Resetting both flags lets a client that was disconnected connect again. After destroy
        // the looper has quit, so the posted task never runs.
        this.accessToken = accessToken;
        closed = false;
        notifyOnClose = true;
        // Token parsing and socket setup run on the handler thread, so connect returns at once and
        // any failure arrives later through onError.
        handler.post(this::connectToVdn);
    }

    private void connectToVdn() {
        // A bad token is reported as error 20110 through onError, and no connection is attempted.
        RtcError res = parseAccessToken();
        if (res.getCode() != 0) {
            notifyError(res);
            return;
        }

        Logging.d(TAG, "connect to vdn : " + signalingUrl);
        if (!mockMode) {
            establishConnection();
        } else {
            Logging.d(TAG, "skip connection for mock test!");
        }
    }

    @Override
    public boolean isAuthorized() {
        // Besides not being closed, this needs the channel in the AUTHORIZED state. processMessage
        // asks the channel for that through onAuthorized when an auth-res arrives with code 0.
        return !closed && webSocket != null && webSocket.getState() == WebSocketChannel.ConnectionState.AUTHORIZED;
    }

    /**
     * reconnect uses this to skip a retry when the channel already reports CONNECTED.
     */
    private boolean isConnected() {
        return !closed && webSocket != null && webSocket.getState() == WebSocketChannel.ConnectionState.CONNECTED;
    }

    @Override
    public void disconnect() {
        disconnect(true);
    }

    @Override
    public void disconnect(boolean notify) {
        // Once a close has run, a further disconnect returns at once. closed is set only on the
        // handler thread, so a call racing an earlier one still queues its own close, and
        // closeConnection then ignores it.
        if (closed)
            return;
        notifyOnClose = notify;
        Logging.d(TAG, "disconnect()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // 清掉可能已排队的重连和收发任务
        handler.removeCallbacksAndMessages(null);
        // Running the close on the handler thread orders it after the work already running there,
        // and the latch holds the caller until closeConnection returns. This must not be called on
        // this client's handler thread, including from listeners invoked by dispatch, because
        // await would then block the thread that has to count down.
        handler.post(() -> {
            closeOnHandler(countDownLatch);
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void closeOnHandler(CountDownLatch countDownLatch) {
        closeConnection();
        // The count-down comes after closeConnection, so the caller resumes only once closed is
        // true and the channel's disconnect has been called.
        countDownLatch.countDown();
    }

    public void destroy() {
        Logging.d(TAG, "destroy()");
        // disconnect blocks until the close has run, so quitting the looper afterwards cannot drop
        // it. Quitting both loopers then discards queued sends, retries and pending timeouts.
        disconnect();
        handler.getLooper().quit();
        dispatcher.quit();
    }

    @Override
    public void sendNotify(SignalType type, JSONObject message) {
        // A quick check on the caller's thread. sendNotifyInternal checks again because a close
        // may run between posting and sending.
        if (closed) {
            Logging.d(TAG, "websocket closed, skip send message " + type.getValue());
            return;
        }
        handler.post(() -> postNotify(type, message));
    }

    private void postNotify(SignalType type, JSONObject message) {
        sendNotifyInternal(type, message);
    }

    @Override
    public void sendMessage(SignalType type, JSONObject message, ResponseListener callback) {
        // The default reply timeout is 5000 ms, counted by the dispatcher from the moment the
        // request is registered.
        sendMessageWithTimeout(type, message, callback, 5 * 1000);
    }

    @Override
    public void sendMessageWithTimeout(SignalType type, JSONObject message, ResponseListener callback, long timeout) {
        if (closed) {
            Logging.d(TAG, "websocket closed, skip send message " + type.getValue());
            return;
        }
        handler.post(() -> postMessage(type, message, callback, timeout));
    }

    private void postMessage(SignalType type, JSONObject message, ResponseListener callback, long timeout) {
        sendMessageInternal(type, message, callback, timeout);
    }

    @Override
    public void addListener(Set<SignalType> types, NotifyListener listener) {
        // Posted so that listener changes are ordered with dispatch on the same thread, since the
        // dispatcher's listener map has no lock.
        handler.post(() -> addListenerInternal(types, listener));
    }

    private void addListenerInternal(Set types, NotifyListener listener) {
        dispatcher.addListener(types, listener);
    }

    @Override
    public void removeListener(NotifyListener listener) {
        handler.post(() -> removeListenerInternal(listener));
    }

    private void removeListenerInternal(NotifyListener listener) {
        dispatcher.removeListener(listener);
    }

    @Override
    public void setAutoReconnect(boolean enabled) {
        autoReconnect = enabled;
    }

    private void notifyError(RtcError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @WorkerThread
    private void establishConnection() {
        Logging.d(TAG, "establishConnection()");
        // The channel is created once and reused by every reconnect. It gets this handler and
        // reports back through the WebSocketListener methods here.
        if (webSocket == null) {
            webSocket = new WebSocketChannel(handler, this);
        }
        webSocket.connect(signalingUrl);
    }

    private void scheduleReconnect(int code, String reason) {
        Logging.d(TAG, "scheduleAutoReConnecting()");
        // The retry waits 1000 ms on the handler. If it is still queued, disconnect's
        // removeCallbacksAndMessages drops it.
        handler.postDelayed(() -> reconnect(code, reason), 1000);
    }

    private void reconnect(int code, String reason) {
        // State is checked again when the retry runs, because a disconnect or a successful
        // reconnect may have happened during the delay.
        if (closed) {
            return;
        }
        if (isConnected()) {
            return;
        }
        if (webSocket != null) {
            webSocket.connect(signalingUrl);
        } else {
            Logging.w(TAG, "auto reconnect error. expect happened in MockTest, if not, please check!!!");
        }
        // onReconnecting is reported for every attempt that gets past the checks, even when no
        // channel exists to reconnect.
        if (listener != null) {
            listener.onReconnecting(code, reason);
        }
    }

    @WorkerThread
    private void closeConnection() {
        Logging.d(TAG, "closeConnectionInternal()");
        if (closed) {
            return;
        }
        // Set before the close is sent, so the onClose that follows finds closed true and reports
        // onClosed instead of retrying.
        closed = true;
        if (webSocket == null) {
            return;
        }
        JSONObject closeMessage = new JSONObject();
        // formatMessage turns this into "disconnect=" followed by a JSON body holding code 0 and
        // error "0".
        JsonUtils2.safePut(closeMessage, "code", 0);
        JsonUtils2.safePut(closeMessage, "error", "0");
        String message = formatMessage("disconnect", closeMessage);
        webSocket.disconnect(message, false);
    }

    @WorkerThread
    private void forceClose() {
        Logging.d(TAG, "onRemoveCloseInternal()");
        if (closed) {
            return;
        }
        closed = true;
        if (webSocket == null) {
            return;
        }
        webSocket.disconnectNow();
    }

    @WorkerThread
    private void sendNotifyInternal(SignalType type, JSONObject message) {
        String log;
        // There are three cases. When closed, the message is dropped with an error log. In mock
        // mode or with a live channel, it is sent. Otherwise no channel exists yet, for example
        // before connect's task has run.
        if (closed) {
            log = "sendNotify, Error: Closed!";
        } else if (mockMode || webSocket != null) {
            String string = formatMessage(type.getValue(), message);
            sendRaw(type, string);
            return;
        } else {
            log = "sendNotify, Error: WebSocket is null!";
        }
        Logging.e(TAG, log);
    }

    @WorkerThread
    private void sendMessageInternal(SignalType type, JSONObject message, ResponseListener callback, long timeout) {
        String log;
        if (closed) {
            log = "sendMessage, Error: Closed!";
        } else if (mockMode || webSocket != null) {
            // Registering before sending means a fast reply already finds its pending entry.
            // Registration also writes a generated rpcid into message when it has none, and this
            // must happen before formatMessage serializes the message.
            dispatcher.registerRequest(type, message, callback, timeout);
            String string = formatMessage(type.getValue(), message);
            sendRaw(type, string);
            return;
        } else {
            log = "sendMessage, Error: WebSocket is null!";
        }
        Logging.e(TAG, log);
    }

    @WorkerThread
    private void sendRaw(SignalType type, String message) {
        // Types in the skip set are never written, so requests of those types end in their
        // timeout.
        if (mockSkipTypes.contains(type)) {
            Logging.w(TAG, "skip for timeOutMock test. only happen in unit test. " + type.getValue());
            return;
        }
        // PONG is left out of the logs unless logHeartbeat is on.
        if (logHeartbeat || type != SignalType.PONG) {
            Logging.d(TAG, "C->WSS: " + type.getValue() + (logMessageBody ? ", msg: " + message : ""));
        }
        if (webSocket != null) {
            if (type == SignalType.AUTH) {
                webSocket.sendRaw(message);
                return;
            }
            webSocket.send2(message);
            return;
        }
        Logging.e(TAG, "send msg without webSocketChannel ready. only happen in unit test.");
    }

    @WorkerThread
    private RtcError parseAccessToken() {
        if (accessToken == null) {
            String errorMsg = "parseAccessToken error: accessToken is null!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20110, errorMsg);
        }
        String[] splitArray = accessToken.split("\\.");
        if (splitArray.length != 3) {
            String errorMsg = "parseAccessToken error: accessToken does not match the rules that have been agreed!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20110, errorMsg);
        }
        String string = DeviceUtils2.base64Decode(splitArray[1]);
        if (string == null) {
            String errorMsg = "parseAccessToken error: accessToken contain illegal characters!";
            Logging.e(TAG, errorMsg);
            return new RtcError(20110, errorMsg);
        }
        try {
            JSONObject obj = new JSONObject(string);
            // optString returns an empty string when the field is missing, and that still counts
            // as success.
            signalingUrl = obj.optString("signalingurl2");
            return new RtcError(0, null);
        } catch (JSONException e) {
            String errorMsg = "parseAccessToken error: " + e.getMessage();
            Logging.e(TAG, errorMsg);
            return new RtcError(20110, errorMsg);
        }
    }

    private String formatMessage(String key, JSONObject message) {
        // Frames a message as the key, '=', then the JSON text. For example, a pong with an empty
        // object becomes "pong={}".
        return key + "=" + message.toString();
    }

    private void sendPong() {
        // Goes through sendNotify, so the pong is queued behind the current message and is dropped
        // once the client is closed.
        sendNotify(SignalType.PONG, new JSONObject());
    }

    @WorkerThread
    private void processMessage(String message) {
        int firstEqIndex = message.indexOf("=");
        // An index of -1 (no '=') or 0 (empty type) is rejected. For "ping={}" the index is 4,
        // which gives type "ping" and value "{}". Only the first '=' splits the text, so any '='
        // inside the JSON is kept.
        if (firstEqIndex <= 0) {
            Logging.e(TAG, "vdn msg is error!");
            return;
        }
        String type = message.substring(0, firstEqIndex);
        String value = message.substring(firstEqIndex + 1);

        SignalType signalType = SignalType.fromValue(type);
        // Unknown types are logged and dropped without reaching any listener.
        if (signalType == null) {
            Logging.i(TAG, "unknown msg type: " + type);
            return;
        }

        if (logHeartbeat || signalType != SignalType.PING) {
            Logging.d(TAG, "WSS->C: msg type = " + type + (logReceivedBody ? ", value = " + value : ""));
        }

        // Pings are answered at once and are never parsed or dispatched.
        if (signalType == SignalType.PING) {
            sendPong();
            return;
        }
        try {
            JSONObject jobj = new JSONObject(value);
            // optInt gives 0 for a missing code, so a message without one counts as success.
            int code = jobj.optInt("code");
            if (signalType == SignalType.AUTH_RES) {
                if (code == 0 && webSocket != null) {
                    webSocket.onAuthorized();
                }
            } else if (signalType == SignalType.DISCONNECT) {
                // A nonzero disconnect code closes the channel at once. The message is still
                // dispatched below, so listeners see it.
                if (code != 0) {
                    forceClose();
                }
            }
            dispatcher.dispatch(signalType, jobj);
        } catch (JSONException e) {
            Logging.e(TAG, "processMessage error: " + e.getMessage());
        }
    }

    private void handleMessage(String msg) {
        processMessage(msg);
    }

    @Override
    public void onMessage(String message) {
        // Channel callbacks are posted so that they run in order with sends and closes on the
        // handler thread.
        handler.post(() -> handleMessage(message));
    }

    @Override
    public void onOpen() {
        Logging.d(TAG, "WebSocket open");
        handler.post(this::notifyOpen);
    }

    private void notifyOpen() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onClose(int code, String reason) {
        Logging.w(TAG, "WebSocket closed, code: " + code + " ,reason: " + reason);
        handler.post(() -> handleClose(code, reason));
    }

    private void handleClose(int code, String reason) {
        // Every close cancels all pending requests without calling their callbacks.
        dispatcher.clearTimeouts();
        // A drop that neither closeConnection nor forceClose caused is retried while autoReconnect
        // is on. Otherwise the close is final and reaches onClosed only if notifyOnClose is set.
        if (!closed && autoReconnect) {
            scheduleReconnect(code, reason);
        } else if (notifyOnClose && listener != null) {
            listener.onClosed(code, reason);
        }
    }

    @Override
    public void onError(String message) {
        Logging.e(TAG, "WebSocket error： " + message);
        handler.post(() -> reportError(message));
    }

    private void reportError(String message) {
        // Reported to the callback as error 20100 and also passed to QosManager2.
        notifyError(new RtcError(20100, "WebSocket error: " + message));
        QosManager2.getInstance().reportWebsocketError(message);
    }

}

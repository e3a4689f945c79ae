/*
 * Pairs replies with pending requests by rpcid and hands other incoming messages to the listeners
 * registered for their type. Requests are registered and messages dispatched on SignalClient's
 * handler thread, while each request's timeout runs on this class's own handler thread. That is
 * why pendingTasks is locked and listenersByType is not. Each request ends once: whichever of the
 * reply, its timeout or clearTimeouts removes the entry first handles it, and the others find
 * nothing.
 */
package com.qiniu.droid.rtc.signal;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.Logging;

class SignalDispatcher {
    private static final String TAG = "RTCSignalClient-MP";

    private final SignalCallback callback;

    // 等待response消息的task集合
    private Map<String, TimeoutTask> pendingTasks = new HashMap<>();
    // 待通知的SignalType 与对应的监听者集合
    private Map<SignalType, ListenerSet> listenersByType = new HashMap<>();

    private Handler handler;

    @VisibleForTesting
    @NonNull
    private Set<SignalType> mockSkipTypes;

    SignalDispatcher(SignalCallback callback, @NonNull Set<SignalType> mockSkipTypes) {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.callback = callback;
        this.mockSkipTypes = mockSkipTypes;
    }

    @WorkerThread
    void registerRequest(SignalType type, JSONObject message, ResponseListener callback, long timeout) {
        // Building the task may write a generated rpcid into the caller's message, which the
        // client then serializes.
        TimeoutTask task = new TimeoutTask(type, message, callback);
        synchronized (pendingTasks) {
            pendingTasks.put(task.getRpcId(), task);
        }
        // timeout is in milliseconds. The task reports a timeout only if its entry is still
        // pending when it runs.
        handler.postDelayed(task, timeout);
    }

    private TimeoutTask takePending(String rpcId) {
        synchronized (pendingTasks) {
            // Removing under the lock is what ensures only one of the reply and the timeout
            // handles a request.
            return pendingTasks.remove(rpcId);
        }
    }

    @WorkerThread
    void dispatch(@NonNull SignalType type, @NonNull JSONObject message) {
        String rpcId = message.optString("rpcid");
        String log;
        TimeoutTask task = null;
        if (mockSkipTypes.contains(type)) {
            log = "skip for timeOutMock test. only happen in unit test. " + type.getValue();
        } else if (!TextUtils.isEmpty(rpcId) && (task = takePending(rpcId)) != null) { // response
            handler.removeCallbacks(task);
            int code = message.optInt("code");
            String errMsg = message.optString("error");
            RtcError rtcError = new RtcError(code, errMsg);
            if (task.callback != null) {
                // The callback receives the request's type, not the reply's, with code and error
                // read from the reply (0 and empty when missing).
                task.callback.onResponse(task.getType(), rtcError, message);
            }
            return;
        } else if (listenersByType.containsKey(type)) {
            for (NotifyListener listener : listenersByType.get(type)) {
                listener.onNotify(type, message);
            }
            return;
        } else {
            log = "no message handler.";
        }
        Logging.w(TAG, log);
    }

    @WorkerThread
    void addListener(Set<SignalType> types, NotifyListener listener) {
        for (SignalType type : types) {
            ListenerSet set = listenersByType.get(type);
            if (set == null) {
                set = new ListenerSet();
                listenersByType.put(type, set);
            }
            set.add(listener);
        }
    }

    @WorkerThread
    void removeListener(NotifyListener listener) {
        // Emptied sets stay in the map, so a message of that type then reaches no one and logs
        // nothing.
        for (ListenerSet set : listenersByType.values()) {
            set.remove(listener);
        }
    }

    @WorkerThread
    void clearTimeouts() {
        Logging.d(TAG, "clearTimeoutChecker()");
        synchronized (pendingTasks) {
            for (TimeoutTask task : pendingTasks.values()) {
                handler.removeCallbacks(task);
            }
            pendingTasks.clear();
        }
    }

    void quit() {
        // Any timeouts still queued are discarded along with the looper.
        handler.getLooper().quit();
    }

    private static class ListenerSet extends HashSet<NotifyListener> {
    }

    /**
     * Each instance serves as both the pending record and the Runnable scheduled as its timeout.
     */
    private class TimeoutTask implements Runnable {
        private String rpcId;
        private SignalType type;
        private JSONObject message;
        private ResponseListener callback;

        TimeoutTask(SignalType type, JSONObject message, ResponseListener callback) {
            rpcId = message.optString("rpcid");
            this.type = type;
            this.message = message;
            this.callback = callback;
            // A message without an rpcid gets one made of "android-" plus a random non-negative
            // long. It is written into the message because replies are matched on the rpcid they
            // carry.
            if (TextUtils.isEmpty(rpcId)) {
                rpcId = "android-" + DeviceUtils2.randomNonNegativeLong();
                JsonUtils2.safePut(this.message, "rpcid", rpcId);
            }
        }

        @Override
        public void run() {
            if (takePending(rpcId) == null) {
                return;
            }
            String errorMsg = "signal " + type.getValue() + " timeout";
            Logging.d(TAG, errorMsg);
            // A timeout reports error 20102 with a null message.
            RtcError error = new RtcError(20102, errorMsg);
            if (callback != null) {
                callback.onResponse(type, error, null);
            }
        }

        SignalType getType() {
            return type;
        }

        String getRpcId() {
            return rpcId;
        }
    }
}

/*
 * Wraps a WebSocket client in the states NEW, CONNECTED, AUTHORIZED, CLOSED and ERROR. Outgoing
 * messages are queued until onAuthorized flushes them. The overridden callbacks post their state
 * changes and observer calls through the handler, so transitions and events happen on its looper
 * thread. The closeReceived flag, guarded by stateLock, lets disconnect briefly wait for the close
 * callback and lets repeated close events be dropped.
 */
package com.qiniu.droid.rtc.room;

import a.a.a.a.b_2;

import android.os.Handler;

import java.util.LinkedList;

import org.webrtc.Logging;

/**
 * WebSocket client implementation.
 * Connection, disconnection and send methods must be called on the looper
 * thread of the handler passed in the constructor, otherwise an exception is thrown.
 * Events are dispatched on the same thread.
 */

public class WebSocketChannel extends b_2 {
    private static final String TAG = "WebSocketChannel";

    // underlying WebSocket client
    private a.a.a.a.b.a_2 wsClient;
    private String wsUrl;
    /**
     * Messages passed to send2 before authorization are queued here, then sent in insertion order
     * and cleared by onAuthorized.
     */
    private final LinkedList<String> pendingMessages;
    private final Handler handler;
    /**
     * Reset by connect and set by the close callback, both under stateLock.
     */
    private boolean closeReceived;
    private WebSocketListener observer;
    private final Object stateLock = new Object();

    public enum ConnectionState {
        /* 初始化，未连接 */
        NEW,
        /* 已经连接，但未授权 */
        CONNECTED,
        /* 已经连接，并进行用户授权 */
        AUTHORIZED,
        /* 已经关闭 */
        CLOSED,
        /* 连接错误 */
        ERROR
    }

    /**
     * Volatile so that reads made off the looper thread, such as the state in the close log, see
     * the latest value.
     */
    private volatile ConnectionState state;

    public WebSocketChannel(Handler handler, WebSocketListener observer) {
        this.handler = handler;
        this.observer = observer;
        wsClient = new a.a.a.a.a_2();
        pendingMessages = new LinkedList<>();
        state = ConnectionState.NEW;
    }

    public ConnectionState getState() {
        return state;
    }

    public void connect(final String wsUrl) {
        checkLooperThread();
        // Connecting is allowed only from NEW or CLOSED; in CONNECTED, AUTHORIZED or ERROR the
        // call just logs and returns.
        if (!(state == ConnectionState.NEW || state == ConnectionState.CLOSED)) {
            Logging.e(TAG, "WebSocket is already connected.");
            return;
        }
        this.wsUrl = wsUrl;
        synchronized (stateLock) {
            closeReceived = false;
        }

        Logging.d(TAG, "Connecting WebSocket");
        try {
            // A thrown failure is not delivered at once: reportError posts it, so onError reaches
            // the observer on a later looper turn.
            wsClient.a(this.wsUrl, this);
        } catch (a.a.a.a.a.a_2 e) {
            reportError("WebSocket connection error: " + e.getMessage());
        }
    }

    /**
     * Runs no thread check and sends the queued messages through sendRaw directly, without going
     * through the state switch in send2.
     */
    public void onAuthorized() {
        state = ConnectionState.AUTHORIZED;
        for (String message : pendingMessages) {
            sendRaw(message);
        }
        pendingMessages.clear();
    }

    public void disconnect(String message, boolean waitForComplete) {
        checkLooperThread();
        Logging.i(TAG, "Disconnect WebSocket. State: " + state);
        // An authorized channel first sends the message at once through send2, then drops to
        // CONNECTED so the close branch below also runs.
        if (state == ConnectionState.AUTHORIZED) {
            send2(message);
            state = ConnectionState.CONNECTED;
        }
        // Close WebSocket in CONNECTED or ERROR states only.
        if (state == ConnectionState.CONNECTED || state == ConnectionState.ERROR) {
            // CLOSED is set here right away; the close callback later sets CLOSED again through
            // the handler.
            wsClient.d();
            state = ConnectionState.CLOSED;

            // Wait for the websocket close event.
            if (waitForComplete) {
                // The loop leaves after one wait of up to 500 ms, whether woken by notify or by
                // the timeout. This blocks the looper thread, so posted runnables such as onClose
                // run only after disconnect returns.
                synchronized (stateLock) {
                    while (!closeReceived) {
                        try {
                            // Do not wait longer than 0.5 sec
                            stateLock.wait(500);
                            break;
                        } catch (InterruptedException e) {
                            Logging.e(TAG, "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }
        Logging.i(TAG, "Disconnecting WebSocket done.");
    }

    /**
     * Like disconnect, but sends nothing and never waits. An AUTHORIZED channel is left as it is.
     */
    public void disconnectNow() {
        checkLooperThread();
        Logging.i(TAG, "Disconnect WebSocket. State: " + state);
        // Close WebSocket in CONNECTED or ERROR states only.
        if (state == ConnectionState.CONNECTED || state == ConnectionState.ERROR) {
            wsClient.d();
            state = ConnectionState.CLOSED;
        }
        Logging.i(TAG, "Disconnecting WebSocket done.");
    }

    public void send2(String message) {
        checkLooperThread();
        // Example: in NEW or CONNECTED a message is queued; in AUTHORIZED it goes out at once; in
        // ERROR or CLOSED it is logged and dropped.
        switch (state) {
            case NEW:
            case CONNECTED:
                // Store outgoing messages and send them after websocket client
                // is authorized.
                pendingMessages.add(message);
                return;
            case AUTHORIZED:
                // Send message to server immediately.
                sendRaw(message);
                return;
            case ERROR:
            case CLOSED:
                Logging.e(TAG, "WebSocket send() in error or closed. state : " + state);
                return;
        }
    }

    /**
     * Sends without any state or thread check.
     */
    public void sendRaw(String message) {
        wsClient.a(message);
    }

    private void reportError(final String message) {
        Logging.e(TAG, message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first error notifies the observer; later errors while already in ERROR
                // are dropped.
                if (state != ConnectionState.ERROR) {
                    state = ConnectionState.ERROR;
                    observer.onError(message);
                }
            }
        });
    }

    private void checkLooperThread() {
        // Compares the calling thread with the handler looper's thread and throws
        // IllegalStateException on a mismatch.
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    /**
     * Logs the open, then sets CONNECTED and calls onOpen on the looper thread.
     */
    @Override
    public void d() {
        Logging.d(TAG, "WebSocket connection opened");
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = ConnectionState.CONNECTED;
                observer.onOpen();
            }
        });

    }

    /**
     * Under the lock, only the first close event is handled; it wakes any disconnect waiting on
     * stateLock, and repeats are discarded.
     */
    @Override
    public void a(final int code, final String reason) {
        Logging.d(TAG, "WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: " + state);
        synchronized (stateLock) {
            if (closeReceived) {
                Logging.d(TAG, "WebSocket connection has closed, so discarded it");
                return;
            }
            closeReceived = true;
            stateLock.notify();
        }
        // Set on the looper thread like the other transitions, so an open or error runnable
        // queued before the close cannot overwrite CLOSED afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = ConnectionState.CLOSED;
                observer.onClose(code, reason);
            }
        });
    }

    /**
     * The state is checked when the posted runnable runs, so data handled after a close or error
     * is dropped rather than passed on.
     */
    @Override
    public void d(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == ConnectionState.CONNECTED || state == ConnectionState.AUTHORIZED) {
                    observer.onMessage(data);
                }
            }
        });
    }
}

/*
 * Manages XMessage views so that only one managed message is current at a time. It holds one
 * current record and one queued record, and both are guarded by a single lock. show() either
 * restarts the current message's timer or queues a record and asks the current one to leave. The
 * view then reports back: onShowComplete starts the timeout, and onDismissComplete frees the slot
 * and promotes the queued record. Timeouts are posted to a main-looper Handler with the record as
 * token, so each record's pending timeout can be removed by identity.
 */
package me.bravanex.android.views.msg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageManager {

    private static final int MSG_TIMEOUT = 0;
    /**
     * This is the minimum timeout. scheduleTimeout raises any shorter duration, including negative
     * ones, to 2000 ms.
     */
    private static final long MIN_DURATION = 2000;

    /**
     * Guards mCurrentMsg and mNextMsg. Every non-private method and handleTimeout take this lock
     * before touching them, and the private helpers are only called while it is held.
     */
    private final Object mLock = new Object();

    /**
     * Holds the record whose view is shown or being shown. It is null when the slot is free, and a
     * new show() then displays its message at once.
     */
    private MessageRecord mCurrentMsg;
    /**
     * This is a single waiting slot, so a show() from another callback overwrites it and only the
     * latest queued message survives.
     */
    private MessageRecord mNextMsg;
    /**
     * Because the Handler uses the main looper, timeouts are handled on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_TIMEOUT) {
                handleTimeout((MessageRecord) message.obj);
                return true;
            }
            return false;
        }
    });

    private MessageManager() {
    }

    /**
     * The instance is created when SingleHolder is first initialized, and class initialization
     * ensures there is only one.
     */
    static MessageManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    void show(long duration, Callback callback) {
        synchronized (mLock) {
            // Showing the current message again restarts its timer with the new duration instead
            // of queueing a copy; it stays on screen.
            if (isCurrentMsg(callback)) {
                mCurrentMsg.mDuration = duration;
                // Drops the pending timeout so that the new duration counts from now rather than
                // from the first show.
                mHandler.removeCallbacksAndMessages(mCurrentMsg);
                scheduleTimeout(mCurrentMsg);
                return;
            } else if (isNextMsg(callback)) {
                // A message that is already queued keeps its place; only its duration changes.
                mNextMsg.mDuration = duration;
            } else {
                mNextMsg = new MessageRecord(callback, duration);
            }

            // With a message on screen, it is cancelled (event 2) so the queued one can follow
            // once onDismissComplete runs.
            if (mCurrentMsg == null) {
                showNextMsg();
            } else {
                // event 2: the current message is replaced by a consecutive one
                cancelMsg(mCurrentMsg, 2);
            }
        }
    }

    /**
     * The timer starts only once the view reports it is shown, so the entry animation is not
     * counted. Calls from a callback that is not current are ignored.
     */
    void onShowComplete(Callback callback) {
        synchronized (mLock) {
            if (isCurrentMsg(callback)) {
                scheduleTimeout(mCurrentMsg);
            }
        }
    }

    void dismiss(Callback callback) {
        synchronized (mLock) {
            MessageRecord record = null;
            if (isCurrentMsg(callback)) {
                record = mCurrentMsg;
            } else if (isNextMsg(callback)) {
                record = mNextMsg;
                // A queued record is taken out of the slot before its onDismiss, so it will never
                // be promoted. The current record stays until onDismissComplete.
                mNextMsg = null;
            }
            if (record == null) {
                return;
            }
            // event 1: dismissed on request
            cancelMsg(record, 1);
        }
    }

    void onDismissComplete(Callback callback) {
        synchronized (mLock) {
            if (isCurrentMsg(callback)) {
                // The slot is freed only when the view confirms removal, so a queued message never
                // appears over one still animating out.
                mCurrentMsg = null;
                if (mNextMsg != null) {
                    showNextMsg();
                }
            }
        }
    }

    private boolean isCurrentMsg(Callback callback) {
        return mCurrentMsg != null && mCurrentMsg.isOneMessage(callback);
    }

    private boolean isNextMsg(Callback callback) {
        return mNextMsg != null && mNextMsg.isOneMessage(callback);
    }

    /**
     * A collected callback gets no onDismiss, so its view is never removed; if it is the current
     * message, its slot is freed and the next message is shown.
     */
    private void cancelMsg(MessageRecord msg, int event) {
        // The record's callback reference can return null. In that case nothing can animate the
        // view away.
        Callback callback = msg.mCallback.get();
        if (callback != null) {
            mHandler.removeCallbacksAndMessages(msg);
            callback.onDismiss(event);
        } else if (msg == mCurrentMsg) {
            mHandler.removeCallbacksAndMessages(msg);
            mCurrentMsg = null;
            showNextMsg();
        }
    }

    private void showNextMsg() {
        if (mNextMsg != null) {
            mCurrentMsg = mNextMsg;
            mNextMsg = null;

            Callback callback = mCurrentMsg.mCallback.get();
            if (callback != null) {
                callback.onShow();
            } else {
                // If the promoted callback is gone, the slot is left empty; mNextMsg was already
                // cleared, so nothing else waits.
                mCurrentMsg = null;
            }
        }
    }

    private void scheduleTimeout(MessageRecord record) {
        long duration = record.mDuration;
        // For example, an mDuration of 500 gives a 2000 ms delay, while 5000 stays 5000.
        if (duration < MIN_DURATION) {
            duration = MIN_DURATION;
        }
        mHandler.removeCallbacksAndMessages(record);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIMEOUT, record), duration);
    }

    private void handleTimeout(MessageRecord record) {
        synchronized (mLock) {
            // A timeout for a record that is neither current nor queued is stale and does nothing.
            if (record == mCurrentMsg || record == mNextMsg) {
                // event 0: dismissed by timeout
                cancelMsg(record, 0);
            }
        }
    }

    private static class SingleHolder {
        private static final MessageManager INSTANCE = new MessageManager();
    }
}

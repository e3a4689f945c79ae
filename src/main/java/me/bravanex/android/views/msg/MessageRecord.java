/*
 * Links a message callback to its display time and matches records back to messages by identity.
 */
package me.bravanex.android.views.msg;

import java.lang.ref.WeakReference;

/**
 * A message known to {@link MessageManager}: its callback, held weakly so a dropped XMessage can be
 * collected, and how long it stays on screen.
 */
class MessageRecord {

    final WeakReference<Callback> mCallback;
    long mDuration;

    MessageRecord(Callback callback, long duration) {
        mCallback = new WeakReference<>(callback);
        mDuration = duration;
    }

    boolean isOneMessage(Callback callback) {
        // The null check keeps a null argument from matching a record whose callback was already
        // collected, since get() then returns null.
        return callback != null && mCallback.get() == callback;
    }
}

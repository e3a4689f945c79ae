/*
 * A SurfaceView that hands each frame to an optional local callback and an optional remote
 * callback before passing it to QNSurfaceView.onFrame for the first-frame and resolution events.
 * It also holds a beauty setting behind an on/off switch. Each callback has a current slot and an
 * own slot. A setter with keep true fills both slots, and keep false fills only the current one.
 * restore() copies the own slots and the beauty switch given at construction back into the current
 * state.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.VideoFrame;

/**
 * The old render window. On switchWindow the local and the remote window swap the streams they show, and the frame
 * callbacks and beauty go with them; a callback set with keep false lasts only while swapped, restore() brings back the
 * window's own callback and beauty switch
 */
public class QNLocalSurfaceView extends QNSurfaceView {
    private QNLocalVideoCallback localVideoCallback;
    private QNRemoteVideoCallback remoteVideoCallback;
    /**
     * Callbacks last set with keep true; restore() falls back to these, so if none was ever kept,
     * restore clears the current callback to null.
     */
    private QNLocalVideoCallback ownLocalCallback;
    private QNRemoteVideoCallback ownRemoteCallback;
    private QNBeautySetting beautySetting;
    /**
     * Beauty switch fixed at construction: the public constructors pass true and
     * QNRemoteSurfaceView passes false; restore() resets beautyEnabled to it.
     */
    private final boolean ownBeautyEnabled;
    private boolean beautyEnabled;

    public QNLocalSurfaceView(Context context) {
        this(context, null);
    }

    public QNLocalSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    QNLocalSurfaceView(Context context, AttributeSet attrs, boolean beautyEnabled) {
        super(context, attrs);
        this.ownBeautyEnabled = beautyEnabled;
        this.beautyEnabled = beautyEnabled;
    }

    public void setBeauty(QNBeautySetting setting) {
        this.beautySetting = setting;
    }

    /**
     * Returns null while beauty is switched off, but the stored setting is kept, so it comes back
     * once setBeautyEnabled(true) is called.
     */
    public QNBeautySetting getBeautySetting() {
        return beautyEnabled ? beautySetting : null;
    }

    public void setBeautyEnabled(boolean enabled) {
        this.beautyEnabled = enabled;
    }

    public QNLocalVideoCallback getLocalVideoCallback() {
        return localVideoCallback;
    }

    public void setLocalVideoCallback(QNLocalVideoCallback callback) {
        setLocalVideoCallback(callback, true);
    }

    /**
     * Example: cbA set with keep true, then cbB with keep false: frames go to cbB until restore()
     * puts cbA back.
     */
    public void setLocalVideoCallback(QNLocalVideoCallback callback, boolean keep) {
        localVideoCallback = callback;
        if (keep) {
            ownLocalCallback = callback;
        }
    }

    public QNRemoteVideoCallback getRemoteVideoCallback() {
        return remoteVideoCallback;
    }

    public void setRemoteVideoCallback(QNRemoteVideoCallback callback) {
        setRemoteVideoCallback(callback, true);
    }

    public void setRemoteVideoCallback(QNRemoteVideoCallback callback, boolean keep) {
        remoteVideoCallback = callback;
        if (keep) {
            ownRemoteCallback = callback;
        }
    }

    public void restore() {
        localVideoCallback = ownLocalCallback;
        remoteVideoCallback = ownRemoteCallback;
        beautyEnabled = ownBeautyEnabled;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Both fields are read once into locals so each null check and the call after it use the
        // same reference even if a setter changes the field meanwhile.
        QNLocalVideoCallback local = localVideoCallback;
        QNRemoteVideoCallback remote = remoteVideoCallback;
        if (local != null) {
            local.onRenderingFrame(frame);
        }
        if (remote != null) {
            remote.onRenderingFrame(frame);
        }
        // Callbacks run before the base class, so they see each frame before its first-frame or
        // resolution event is raised.
        super.onFrame(frame);
    }
}

/*
 * Listener for the camera capture lifecycle; the default onCaptureStarted lets one call deliver
 * both start events.
 */
package com.qiniu.droid.rtc.camera;

/**
 * Camera capture state; when capture starts, onStartPreview then onCaptureReady are called
 */
public interface CaptureStateListener {
    void onStartPreview();

    void onCaptureReady();

    void onCaptureStopped();

    /**
     * Keeps onStartPreview before onCaptureReady; an implementation that overrides this method
     * replaces that sequence.
     */
    default void onCaptureStarted() {
        onStartPreview();
        onCaptureReady();
    }
}

/*
 * VideoCapturer for screen sources that never delivers frames. initialize stores the observer, and
 * startCapture logs an error and reports onCapturerStarted(false). stopCapture and
 * changeCaptureFormat do nothing. dispose drops the observer, after which startCapture only logs.
 */
package com.qiniu.droid.rtc.capturer.screen;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.Logging;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
 * Screen capture. Screen recording needs the MediaProjection grant result, which this SDK has no way to pass in, so
 * capture reports failure when it starts
 */
public class ScreenCapturer implements VideoCapturer {
    private CapturerObserver observer;

    /**
     * Each call returns a new instance, typed as the VideoCapturer interface, that has no observer
     * yet.
     */
    public static VideoCapturer create() {
        return new ScreenCapturer();
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Logging.e("ScreenCapturer", "no MediaProjection permission result, can't capture the screen");
        // The null check covers a startCapture call made before initialize or after dispose.
        if (observer != null) {
            observer.onCapturerStarted(false);
        }
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public boolean isScreencast() {
        // Always true, marking this capturer as a screencast source to callers of the interface.
        return true;
    }
}

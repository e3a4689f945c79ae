/*
 * Screen-sharing source: it creates a ScreenCapturer only when screen capture is supported, caches
 * it, and releases it after the base class has torn down the video source. When unsupported,
 * createCapturer returns null and startCapture2 logs a failure.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNScreenCaptureUtil;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.capturer.screen.ScreenCapturer;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;

public class ScreenSource extends HwCodecAware {
    private VideoCapturer screenCapturer;

    public ScreenSource(Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super("VideoTrackScreen", context, factory, eglContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_SCREEN;
    }

    @Override
    VideoCapturer createCapturer() {
        if (screenCapturer != null) {
            return screenCapturer;
        }

        // While unsupported, each call checks again and returns null.
        if (QNScreenCaptureUtil.isScreenCaptureSupported()) {
            screenCapturer = ScreenCapturer.create();
        }
        return screenCapturer;
    }

    @Override
    public void dispose3(ReleaseReason reason) {
        super.dispose3(reason);
        if (screenCapturer != null) {
            screenCapturer.dispose();
            // Nulling the field lets a later start create a new capturer.
            screenCapturer = null;
        }
    }
}

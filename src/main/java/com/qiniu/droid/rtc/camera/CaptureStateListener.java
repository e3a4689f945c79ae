package com.qiniu.droid.rtc.camera;

/**
 * 相机采集状态；采集开始时依次回调 onStartPreview、onCaptureReady
 */
public interface CaptureStateListener {
    void onStartPreview();

    void onCaptureReady();

    void onCaptureStopped();

    default void onCaptureStarted() {
        onStartPreview();
        onCaptureReady();
    }
}

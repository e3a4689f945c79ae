/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import java.util.List;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void setCaptureListener(CapturerObserver listener);

    boolean turnLight(boolean on);

    void manualFocus(float x, float y, int width, int height);

    void setExposureCompensation(int value);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    void setZoom(int index);

    List<Integer> getZoomRatios();

    void setMirror(boolean mirror);

    CapturerObserver getCapturerObserver();
}

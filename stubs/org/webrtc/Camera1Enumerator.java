/* Stand-in for the WebRTC Android library (org.webrtc), whose native media engine cannot run here: plain Java, no media. */
package org.webrtc;

import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/** Names the cameras the system reports; a capturer opens none (no camera device here) and reports its start and stop. */
public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;
    private boolean needPreviewCallback;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    public void setNeedPreviewCallback(boolean need) {
        this.needPreviewCallback = need;
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        // Unlike the library, the name has no orientation part, so it ends with the facing that
        // isFrontFacing and isBackFacing test.
        for (int i = 0; i < names.length; i++) names[i] = "Camera " + i + (isFront(i) ? ", Facing front" : ", Facing back");
        return names;
    }

    private static boolean isFront(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("Facing front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.endsWith("Facing back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName, eventsHandler);
    }

    private class Capturer implements CameraVideoCapturer {
        private String deviceName;
        private final CameraEventsHandler events;
        private CapturerObserver observer;
        private CapturerObserver listener;
        private boolean started;

        Capturer(String deviceName, CameraEventsHandler events) {
            this.deviceName = deviceName;
            this.events = events;
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer) {
            // The helper and context are ignored, and no frame is ever passed to the observer.
            this.observer = observer;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            // Reports success without opening a camera, even when already started.
            started = true;
            if (events != null) events.onCameraOpening(deviceName);
            if (observer != null) observer.onCapturerStarted(true);
            if (listener != null) listener.onCapturerStarted(true);
        }

        @Override
        public void stopCapture() {
            if (!started) return;
            started = false;
            if (observer != null) observer.onCapturerStopped();
            if (listener != null) listener.onCapturerStoppedInCapturerThread();
            if (events != null) events.onCameraClosed();
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            // Takes the first other name, where the library takes the next one: with three
            // cameras, camera 1 switches to camera 0, not camera 2.
            String[] names = getDeviceNames();
            for (String name : names) {
                if (!name.equals(deviceName)) {
                    deviceName = name;
                    if (handler != null) handler.onCameraSwitchDone(isFrontFacing(name));
                    return;
                }
            }
            if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
        }

        @Override
        public void setCaptureListener(CapturerObserver listener) {
            this.listener = listener;
        }

        @Override
        public boolean turnLight(boolean on) {
            return false;
        }

        @Override
        public void manualFocus(float x, float y, int width, int height) {
        }

        @Override
        public void setExposureCompensation(int value) {
        }

        @Override
        public int getMaxExposureCompensation() {
            return 0;
        }

        @Override
        public int getMinExposureCompensation() {
            return 0;
        }

        @Override
        public void setZoom(int index) {
        }

        @Override
        public List<Integer> getZoomRatios() {
            return Collections.singletonList(100);
        }

        @Override
        public void setMirror(boolean mirror) {
        }

        @Override
        public CapturerObserver getCapturerObserver() {
            return observer;
        }
    }
}

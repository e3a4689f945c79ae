/*
 * Opens a WebRTC camera capturer whose facing follows the settings, and sits between that capturer
 * and the rest of the pipeline as its capture listener. openCamera must run first: it builds the
 * capturer through the Camera1 enumerator, records how many cameras exist and caches the
 * capturer's own observer. Each captured frame then goes to the local renderer and, unless it is
 * flagged as callback-only, on to that observer. Light, focus, exposure, zoom and mirror calls are
 * passed to the capturer. While the capturer is null they only log, or return 0, false or null.
 */
package com.qiniu.droid.rtc.camera;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.Logging;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class CameraManager implements CapturerObserver {
    private static final String TAG = "CameraManager";

    private Context context;
    /**
     * Local preview renderer; it receives every captured frame, callback-only ones included.
     */
    private LocalVideoRenderer frameListener;
    /**
     * Observer reported by the capturer, which receives the frames that are not callback-only;
     * cached in openCamera and fetched lazily in onFrameCaptured if it is still null.
     */
    private CapturerObserver capturerObserver;
    private QNRTCSetting setting;
    /**
     * Number of devices the enumerator listed, set by createCameraCapturer; selection accepts any
     * device when it is 1, and switching is refused below 2.
     */
    private int cameraCount;
    private CameraVideoCapturer capturer;
    /**
     * Kept so that a choice made before capture starts is applied again in onCapturerStarted.
     */
    private boolean mirror = false;
    /**
     * Zoom factors built by getZooms; their positions match the capturer's zoom indexes.
     */
    private List<Float> zoomValues;
    private CaptureStateListener stateListener;

    public CameraManager(Context context, VideoCapturer videoCapturer, QNRTCSetting setting) {
        this.context = context;
        // The cast throws ClassCastException for a non-null capturer that is not a
        // CameraVideoCapturer; openCamera later replaces this value.
        this.capturer = (CameraVideoCapturer) videoCapturer;
        this.setting = setting;
    }

    public void setRenderer(LocalVideoRenderer renderer) {
        this.frameListener = renderer;
    }

    public void setFrameListener(CaptureStateListener listener) {
        this.stateListener = listener;
    }

    public CameraVideoCapturer openCamera() {
        Logging.i(TAG, "Creating capture using camera2: " + isCamera2Supported());

        // The true argument asks the enumerator for texture-based capture; the preview callback
        // flag is set before any capturer is created from it.
        Camera1Enumerator camera1Enumerator = new Camera1Enumerator(true);
        camera1Enumerator.setNeedPreviewCallback(true);
        capturer = createCameraCapturer(camera1Enumerator);
        if (capturer == null) {
            Logging.e(TAG, "Failed to open camera");
            return null;
        }
        // Registering this object as listener routes start, stop and frame events through the
        // overrides below.
        capturer.setCaptureListener(this);
        capturerObserver = capturer.getCapturerObserver();
        return capturer;
    }

    public void switchCamera(QNCameraSwitchResultCallback callback) {
        doSwitchCamera(callback);
    }

    public boolean turnLightOn() {
        if (capturer == null) {
            Logging.e(TAG, "turnLightOn Error: video capture is null");
            return false;
        }
        return capturer.turnLight(true);
    }

    public boolean turnLightOff() {
        if (capturer == null) {
            Logging.e(TAG, "turnLightOff Error: video capture is null");
            return false;
        }
        return capturer.turnLight(false);
    }

    public void manualFocus(float x, float y, int width, int height) {
        if (capturer == null) {
            Logging.e(TAG, "manualFocus Error: video capture is null");
            return;
        }
        capturer.manualFocus(x, y, width, height);
    }

    public void setExposureCompensation(int value) {
        if (capturer == null) {
            Logging.w(TAG, "setExposureCompensation error: video capture is null");
            return;
        }
        capturer.setExposureCompensation(value);
    }

    public int getMaxExposureCompensation() {
        if (capturer == null) {
            Logging.w(TAG, "getMaxExposureCompensation error: video capture is null");
            return 0;
        }
        return capturer.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        if (capturer == null) {
            Logging.w(TAG, "getMinExposureCompensation error: video capture is null");
            return 0;
        }
        return capturer.getMinExposureCompensation();
    }

    public void setZoom(float value) {
        if (capturer == null) {
            Logging.w(TAG, "setZoom error: video capture is null");
            return;
        }
        // Zoom is set by index, so the value-to-index table built by getZooms is needed.
        if (zoomValues == null) {
            Logging.w(TAG, "setZoom failed, must call getZooms first.");
            return;
        }
        // indexOf compares boxed floats exactly, so the value should come from the list getZooms
        // returned; for a list [1.0, 1.5, 2.0], setZoom(1.5f) sends index 1, while 1.4f is
        // rejected.
        int index = zoomValues.indexOf(value);
        if (index >= 0) {
            capturer.setZoom(index);
        } else {
            Logging.w(TAG, "setZoom failed, invalid value.");
        }
    }

    public List<Float> getZooms() {
        if (capturer == null) {
            Logging.w(TAG, "getZooms error: video capture is null");
            return null;
        }
        // Ratios are percentages and are divided by 100 below: 100, 150 and 200 become 1.0, 1.5
        // and 2.0. A null result clears the table, so setZoom fails until a later call succeeds.
        List<Integer> zooms = capturer.getZoomRatios();
        if (zooms != null) {
            zoomValues = new ArrayList<>(zooms.size());
            for (Integer zoom : zooms) {
                zoomValues.add(zoom / 100.f);
            }
        } else {
            zoomValues = null;
        }
        Logging.i(TAG, "get zoom values: " + zoomValues);
        return zoomValues;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        if (capturer != null) {
            capturer.setMirror(mirror);
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // Applies the stored mirror flag again once capture is running; this happens whatever the
        // success flag says.
        setMirror(mirror);
        if (stateListener != null) {
            stateListener.onCaptureStarted();
        }
    }

    @Override
    public void onCapturerStopped() {
        if (stateListener != null) {
            stateListener.onCaptureStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        if (frameListener != null) {
            frameListener.onFrame(videoFrame);
        }
        // Callback-only frames stop after the renderer; all other frames go on to the capturer's
        // observer.
        if (!videoFrame.isForCallback()) {
            if (capturerObserver == null) {
                capturerObserver = capturer.getCapturerObserver();
            }
            capturerObserver.onFrameCaptured(videoFrame);
        }
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
    }

    private boolean isCamera2Supported() {
        return Camera2Enumerator.isSupported(context);
    }

    private void doSwitchCamera(final QNCameraSwitchResultCallback callback) {
        if (capturer == null) {
            Logging.e(TAG, "Failed to switch camera. video capture is null");
            return;
        }

        // A single camera has nothing to switch to; in this case, and when the capturer is null,
        // the callback is never called.
        if (cameraCount < 2) {
            Logging.e(TAG, "Failed to switch camera. The number of camera is less than 2");
            return;
        }
        Logging.i(TAG, "Switch camera");
        // Both results are forwarded to the caller's callback, which may be null.
        capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean z) {
                if (callback != null) {
                    callback.onCameraSwitchDone(z);
                }
            }

            @Override
            public void onCameraSwitchError(String error) {
                if (callback != null) {
                    callback.onCameraSwitchError(error);
                }
            }
        });
    }

    /**
     * Returns true for a device that matches the configured facing: front-facing when the setting
     * is FRONT, otherwise any device that is not front-facing. With only one camera, every device
     * is accepted.
     */
    private boolean isCameraSelected(CameraEnumerator cameraEnumerator, String deviceName) {
        if (cameraCount == 1) {
            return true;
        }

        if (setting.getCameraID() == QNRTCSetting.CAMERA_FACING_ID.FRONT) {
            return cameraEnumerator.isFrontFacing(deviceName);
        } else {
            return !cameraEnumerator.isFrontFacing(deviceName);
        }
    }

    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        // cameraCount is updated here even when no capturer gets created, and doSwitchCamera reads
        // it later.
        cameraCount = deviceNames.length;

        if (cameraCount == 0) {
            Logging.e(TAG, "Error: no camera!");
            return null;
        }

        Logging.d(TAG, "Looking for cameras.");
        // Try to find a camera with the configured facing.
        for (String deviceName : deviceNames) {
            // The first matching device that yields a capturer wins; a matching device whose
            // capturer comes back null is skipped.
            if (isCameraSelected(enumerator, deviceName)) {
                Logging.i(TAG, "Creating camera capturer.");
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Reached when no device matches, for example two back cameras with FRONT configured, or
        // when every matching device failed.
        return null;
    }
}

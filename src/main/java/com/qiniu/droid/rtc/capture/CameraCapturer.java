/*
 * Publishes a device camera as a video source. An inner VideoCapturer is built lazily and opens
 * the camera only when capture starts, while the outer object forwards light, focus, exposure,
 * zoom, mirror and camera-switch requests to it. The outer object is also the camera's events
 * handler, which turns errors and disconnects into RtcError reports. It is also the camera's
 * capture listener, so every frame passes through onFrameCaptured. There a frame goes first to the
 * optional VideoProcessor, then to the local preview, and then to the video source's observer that
 * the inner capturer received in initialize.
 */
package com.qiniu.droid.rtc.capture;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.engine.ErrorCallback;
import com.qiniu.droid.rtc.engine.RtcError;
import com.qiniu.droid.rtc.engine.VideoProcessor;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class CameraCapturer extends HwCodecAware implements CameraVideoCapturer.CameraEventsHandler, CapturerObserver {
    /**
     * Null until createCapturer runs, so each camera control below logs and returns a default
     * until capture has been set up; once built it is reused.
     */
    private CapturerImpl capturerImpl;
    private VideoProcessor captureListener;
    private ErrorCallback eventListener;
    private QNRTCSetting.CAMERA_FACING_ID facing;
    /**
     * Remembered so that onCapturerStarted can reapply it after the camera opens, because a
     * setMirror call made earlier has no camera to reach.
     */
    private boolean mirror = false;
    /**
     * Cached copy of the video source's observer, fetched on the first forwarded frame and cleared
     * when capture stops.
     */
    private CapturerObserver observer;
    /**
     * Zoom factors from the last getZooms call, each camera ratio divided by 100; setZoom maps a
     * factor back to its position in this list.
     */
    private List<Float> zooms;

    public CameraCapturer(Context context, PeerConnectionFactory factory, ErrorCallback listener,
                          EglBase.Context eglContext, QNRTCSetting.CAMERA_FACING_ID facingId) {
        super("VideoTrackCamera", context, factory, eglContext);
        this.eventListener = listener;
        this.facing = facingId;
    }

    public void setCaptureListener(VideoProcessor processor) {
        this.captureListener = processor;
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_CAMERA;
    }

    @Override
    VideoCapturer createCapturer() {
        // Repeated calls, for example from both setPreviewFormat and startCapture2, return the
        // same inner capturer.
        if (capturerImpl != null) {
            return capturerImpl;
        }

        // This object is passed twice: as the camera events handler and as the capture listener
        // that receives frames.
        capturerImpl = new CapturerImpl(context, facing, this, this);
        return capturerImpl;
    }

    @Override
    public void dispose3(ReleaseReason reason) {
        // Only an engine-driven release tears down the source and camera; any other reason leaves
        // capture untouched.
        if (reason != ReleaseReason.ENGINE) {
            Logging.d(tag, "skip dispose from " + reason.name());
            return;
        }

        super.dispose3(reason);

        // The base class has already stopped capture and released the video source at this point;
        // the camera itself is disposed last.
        if (capturerImpl != null) {
            capturerImpl.dispose();
        }
    }

    public boolean turnLightOn() {
        if (capturerImpl == null) {
            Logging.e(tag, "turnLightOn Error: video capture is null");
            return false;
        }

        return capturerImpl.turnLight(true);
    }

    public boolean turnLightOff() {
        if (capturerImpl == null) {
            Logging.e(tag, "turnLightOff Error: video capture is null");
            return false;
        }

        return this.capturerImpl.turnLight(false);
    }

    public void manualFocus(float x, float y, int width, int height) {
        if (capturerImpl == null) {
            Logging.e(tag, "manualFocus Error: video capture is null");
            return;
        }

        this.capturerImpl.manualFocus(x, y, width, height);
    }

    public void setExposureCompensation(int compensation) {
        if (capturerImpl == null) {
            Logging.w(tag, "setExposureCompensation error: video capture is null");
            return;
        }

        this.capturerImpl.setExposureCompensation(compensation);
    }

    public int getMaxExposureCompensation() {
        if (capturerImpl == null) {
            Logging.w(tag, "getMaxExposureCompensation error: video capture is null");
            return 0;
        }

        return this.capturerImpl.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        if (capturerImpl == null) {
            Logging.w(tag, "getMinExposureCompensation error: video capture is null");
            return 0;
        }

        return this.capturerImpl.getMinExposureCompensation();
    }

    public void setZoom(float value) {
        if (capturerImpl == null) {
            Logging.w(tag, "setZoom error: video capture is null");
            return;
        }

        if (zooms == null) {
            Logging.w(tag, "setZoom failed, must call getZooms first.");
            return;
        }

        // indexOf compares Float values exactly, so the argument must be one of the factors
        // getZooms returned; e.g. ratios [100, 150, 200] give [1.0, 1.5, 2.0], and setZoom(1.5f)
        // sends index 1 to the camera.
        int index = zooms.indexOf(value);
        if (index < 0) {
            Logging.w(tag, "setZoom failed, invalid value.");
            return;
        }

        this.capturerImpl.setZoom(index);
    }

    public List<Float> getZooms() {
        if (capturerImpl == null) {
            Logging.w(tag, "getZooms error: video capture is null");
            return null;
        }

        // Null while the inner capturer has no camera.
        List<Integer> ratios = this.capturerImpl.getZoomRatios();
        if (ratios != null) {
            zooms = new ArrayList<>(ratios.size());
            for (Integer ratio : ratios) {
                zooms.add(ratio / 100f);
            }
        } else {
            // Clearing the list makes later setZoom calls refuse until zoom values can be read
            // again.
            zooms = null;
        }

        Logging.i(tag, "get zoom values: " + zooms);
        return zooms;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        // If the camera is not open yet this reaches nothing, and the stored value is applied in
        // onCapturerStarted instead.
        if (capturerImpl != null) {
            this.capturerImpl.setMirror(mirror);
        }
    }

    public void switchCamera(final QNCameraSwitchResultCallback callback) {
        if (capturerImpl == null) {
            Logging.e(tag, "Failed to switch camera. video capture is null");
            // Returns without calling the callback.
            return;
        }

        Logging.i(tag, "Switch camera");

        // The wrapper lets the caller pass a null callback. The inner capturer refuses with fewer
        // than two cameras, and then neither callback method runs.
        this.capturerImpl.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                if (callback != null) {
                    callback.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String message) {
                if (callback != null) {
                    callback.onCameraSwitchError(message);
                }
            }
        });
    }

    // implements from CameraEventsHandler
    @Override
    public void onCameraError(String errorDescription) {
        if (eventListener != null) {
            // Camera errors are passed on with code 20503 and the camera's own description.
            eventListener.onError(new RtcError(20503, errorDescription));
        }
    }

    @Override
    public void onCameraDisconnected() {
        if (eventListener != null) {
            // Disconnection is reported with code 20504 and a fixed message.
            eventListener.onError(new RtcError(20504, "camera error evicted"));
        }
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        // no use
    }

    @Override
    public void onCameraOpening(String cameraName) {
        // no use
    }

    @Override
    public void onFirstFrameAvailable() {
        // no use
    }

    @Override
    public void onCameraClosed() {
        // no use
    }

    // implements from CapturerObserver
    @Override
    public void onCapturerStarted(boolean success) {
        Logging.d(tag, "onCapturerStarted()");
        // The processor is started only after a successful start, but the mirror setting is
        // reapplied in either case.
        if (success && captureListener != null) {
            this.captureListener.startCapture();
        }

        setMirror(mirror);
    }

    @Override
    public void onCapturerStopped() {
        Logging.d(tag, "onCapturerStopped()");
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
        Logging.d(tag, "onCapturerStoppedInCapturerThread()");
        if (captureListener != null) {
            this.captureListener.stopCapture();
        }

        // Clearing the cached observer makes the next frame fetch it again from the inner
        // capturer, which is handed the source's observer on every start.
        observer = null;
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // The processor sees every frame, including frames meant only for the callback.
        if (captureListener != null) {
            captureListener.onFrame(frame);
        }

        // in case of frame callback
        if (frame.isForCallback()) {
            return;
        }

        // Preview rendering happens before the frame is handed on to the video source.
        super.deliverFrame(frame);
        if (observer == null) {
            // capturerImpl is set here, since frames arrive only from a camera that
            // createCapturer's inner capturer opened.
            observer = this.capturerImpl.getFrameObserver();
        }

        if (observer != null) {
            observer.onFrameCaptured(frame);
        }
    }

    // inner static class
    private static class CapturerImpl implements VideoCapturer {
        /**
         * The camera is not opened until startCapture, so the WebRTC initialize call only records
         * its arguments in these fields.
         */
        private Context context;
        private QNRTCSetting.CAMERA_FACING_ID facing;
        private CameraVideoCapturer.CameraEventsHandler eventsHandler;
        /**
         * The outer CameraCapturer, registered on the camera as its capture listener.
         */
        private CapturerObserver frameObserver;
        private SurfaceTextureHelper textureHelper;
        /**
         * The video source's observer received in initialize; passed on to the camera and returned
         * by getFrameObserver.
         */
        private CapturerObserver observer;
        /**
         * Device count from the last enumeration: with 1, any facing is accepted, and below 2,
         * switching is refused.
         */
        private int cameraCount;
        private CameraVideoCapturer cameraCapturer;

        public CapturerImpl(Context context,
                            QNRTCSetting.CAMERA_FACING_ID facing,
                            final CameraVideoCapturer.CameraEventsHandler eventsHandler,
                            CapturerObserver frameObserver) {
            this.context = context;
            this.facing = facing;
            this.eventsHandler = eventsHandler;
            this.frameObserver = frameObserver;
        }

        private void createCamera() {
            // The camera capturer is created once; later starts reuse it.
            if (cameraCapturer == null) {
                Logging.i("VideoTrackCamera", "Creating capture is camera2 supported: " + isCamera2Supported());
                // Only the Camera1 API is used, capturing to a texture; Camera2 support is merely
                // logged.
                Camera1Enumerator enumerator = new Camera1Enumerator(true);
                enumerator.setNeedPreviewCallback(true);
                cameraCapturer = createCameraCapturer(enumerator);
            }
        }

        CapturerObserver getFrameObserver() {
            return this.observer;
        }

        private boolean isCamera2Supported() {
            return Camera2Enumerator.isSupported(context);
        }

        private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
            final String[] deviceNames = enumerator.getDeviceNames();

            // Stored before the empty check, so with no cameras switchCamera also refuses.
            cameraCount = deviceNames.length;
            if (cameraCount == 0) {
                Logging.e("VideoTrackCamera", "Error: no camera!");
                return null;
            }

            Logging.d("VideoTrackCamera", "Looking for cameras.");
            // The first device that matches the facing and yields a capturer wins; devices whose
            // creation returns null are skipped, and null comes back if none succeeds.
            for (String deviceName : deviceNames) {
                if (matchesFacing(enumerator, deviceName)) {
                    Logging.i("VideoTrackCamera", "Creating camera capturer.");
                    CameraVideoCapturer capturer = enumerator.createCapturer(deviceName, eventsHandler);
                    if (capturer != null) {
                        return capturer;
                    }
                }
            }

            return null;
        }

        private boolean matchesFacing(CameraEnumerator enumerator, String deviceName) {
            // A single camera is used whatever facing was requested.
            if (cameraCount == 1) {
                return true;
            }

            if (facing == QNRTCSetting.CAMERA_FACING_ID.FRONT) {
                return enumerator.isFrontFacing(deviceName);
            }

            // Any facing other than FRONT selects a camera that is not front-facing.
            return !enumerator.isFrontFacing(deviceName);
        }

        // Implement VideoCapturer's interface
        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper,
                               Context applicationContext,
                               CapturerObserver capturerObserver) {
            Logging.d("VideoTrackCamera", "initialize() inner");
            // Only recorded here, because the camera does not exist until startCapture creates it.
            this.textureHelper = surfaceTextureHelper;
            this.observer = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            Logging.d("VideoTrackCamera", "startCapture() inner");
            // If no camera could be created, the call does nothing and no start callback follows.
            createCamera();
            if (cameraCapturer != null) {
                // The camera receives both the outer object as its frame listener and the source's
                // observer saved by initialize.
                cameraCapturer.setCaptureListener(frameObserver);
                cameraCapturer.initialize(textureHelper, context.getApplicationContext(), observer);
                cameraCapturer.startCapture(width, height, framerate);
            }
        }

        @Override
        public void stopCapture() throws InterruptedException {
            if (cameraCapturer != null) {
                cameraCapturer.stopCapture();
            }
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            if (cameraCapturer != null) {
                cameraCapturer.changeCaptureFormat(width, height, framerate);
            }
        }

        @Override
        public void dispose() {
            if (cameraCapturer != null) {
                cameraCapturer.dispose();
            }
        }

        @Override
        public boolean isScreencast() {
            // Reports false while no camera exists.
            return cameraCapturer != null && cameraCapturer.isScreencast();
        }

        ///// some utils functions for camera

        // for turn light
        boolean turnLight(boolean onoff) {
            if (cameraCapturer != null) {
                return cameraCapturer.turnLight(onoff);
            }

            return false;
        }

        void manualFocus(float x, float y, int radiusX, int radiusY) {
            if (cameraCapturer != null) {
                cameraCapturer.manualFocus(x, y, radiusX, radiusY);
            }
        }

        void setExposureCompensation(int value) {
            if (cameraCapturer != null) {
                cameraCapturer.setExposureCompensation(value);
            }
        }

        public int getMaxExposureCompensation() {
            // Both exposure limits read as 0 while no camera exists.
            return cameraCapturer != null ? cameraCapturer.getMaxExposureCompensation() : 0;
        }

        public int getMinExposureCompensation() {
            return cameraCapturer != null ? cameraCapturer.getMinExposureCompensation() : 0;
        }

        public void setZoom(int index) {
            if (cameraCapturer != null) {
                cameraCapturer.setZoom(index);
            }
        }

        public List<Integer> getZoomRatios() {
            // A null result makes the outer getZooms clear its factor list.
            return cameraCapturer != null ? cameraCapturer.getZoomRatios() : null;
        }

        public void setMirror(boolean mirror) {
            if (cameraCapturer != null) {
                cameraCapturer.setMirror(mirror);
            }
        }

        public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
            // Uses the count from the last enumeration; with fewer than two cameras it logs and
            // returns without calling the handler.
            if (cameraCount < 2) {
                Logging.e("VideoTrackCamera", "Failed to switch camera. The number of camera is less than 2");
                return;
            }
            if (cameraCapturer != null) {
                cameraCapturer.switchCamera(handler);
            }
        }
    }
}

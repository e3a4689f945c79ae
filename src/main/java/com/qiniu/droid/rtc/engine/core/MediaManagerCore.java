/*
 * Builds and owns the local WebRTC media stream, its audio and video sources, and the video
 * capturer that feeds them. The video input is chosen from the settings: screen capture when it is
 * enabled, otherwise the external feeder when external input is enabled, otherwise the camera.
 * Callers are expected to run openVideoSource, then createMediaStream, then postStartVideoCapture,
 * because each step reads what the previous one stored. Starting capture, muting and camera
 * switching are posted to a private handler thread and run in order, while the other camera
 * controls run on the caller's thread. release quits that thread and disposes the stream, sources
 * and capturer.
 */
package com.qiniu.droid.rtc.engine.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.camera.CameraManager;
import com.qiniu.droid.rtc.camera.CaptureStateListener;
import com.qiniu.droid.rtc.external.ExternalVideoFeeder;
import com.qiniu.droid.rtc.capturer.screen.ScreenCapturer;
import com.qiniu.droid.rtc.renderer.video.LocalVideoRenderer;

import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

final class MediaManagerCore {
    private static final String TAG = "MediaManagerCore";

    private PeerConnectionFactory factory;
    private MediaStream mediaStream;
    private AudioSource audioSource;
    private AudioTrack audioTrack;
    private MediaConstraints audioConstraints;
    private VideoTrack videoTrack;
    private VideoSource videoSource;
    private VideoCapturer videoCapturer;
    private MediaConstraints videoConstraints;
    private CameraManager cameraManager;
    private QNRTCSetting setting;
    /**
     * Created only when external video input is enabled; pushVideoFrame drops frames otherwise.
     */
    private ExternalVideoFeeder externalVideoSource;
    // Set once the capturer has been stopped, cleared when capture starts.
    private boolean videoCapturerStopped;
    /**
     * Handler on the thread started in the constructor; posted tasks run one at a time in posting
     * order.
     */
    private Handler handler;
    private Context context;
    private SurfaceTextureHelper surfaceTextureHelper;

    public MediaManagerCore(Context context, QNRTCSetting setting, PeerConnectionFactory factory) {
        this.setting = setting;
        this.context = context;
        this.mediaStream = null;
        this.factory = factory;

        // No CameraManager is made when screen capture is enabled, so camera calls become no-ops;
        // the feeder is created whenever external input is enabled, even though openVideoSource
        // gives screen capture precedence.
        if (!setting.isScreenCaptureEnabled() && !setting.isExternalVideoInputEnabled()) {
            // videoCapturer is still null at this point; openCamera assigns the real capturer
            // later.
            cameraManager = new CameraManager(context, videoCapturer, setting);
        } else if (setting.isExternalVideoInputEnabled()) {
            externalVideoSource = new ExternalVideoFeeder();
        }
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void setCaptureStateListener(CaptureStateListener listener) {
        if (cameraManager != null) {
            cameraManager.setFrameListener(listener);
        }
    }

    /**
     * Both constraint sets are created empty whatever the flags say; audioConstraints is used
     * later to create the audio source.
     */
    public void initConstraints(boolean videoEnable, boolean audioEnable) {
        // Initialize video constraints.
        videoConstraints = new MediaConstraints();

        // Initialize audio constraints.
        audioConstraints = new MediaConstraints();
    }

    public MediaConstraints getVideoConstraints() {
        return videoConstraints;
    }

    /**
     * Each receive flag becomes the string "true" or "false", so with audio on and video off the
     * offer asks for audio only. DTLS-SRTP key agreement is always requested as an optional
     * constraint.
     */
    public MediaConstraints createSdpConstraints(boolean audioEnabled, boolean videoEnabled) {
        Logging.d(TAG, "sdp: audio = " + audioEnabled + ", video = " + videoEnabled);
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio",
                audioEnabled ? "true" : "false"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo",
                videoEnabled ? "true" : "false"));
        mediaConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "DtlsSrtpKeyAgreement", "true"));
        return mediaConstraints;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    /**
     * Capture starts asynchronously on the handler thread, so this must be posted after
     * openVideoSource has created the capturer.
     */
    public void postStartVideoCapture() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startVideoCapture();
            }
        });
    }

    public void openVideoSource(Object sharedContext, LocalVideoRenderer renderer) {
        String error = null;

        // This failure is only logged; videoCapturer and videoSource stay null, and
        // createMediaStream reports the error again.
        if (factory == null) {
            error = "Peerconnection mFactory is not created";
        } else {
            // Disabled video is not an error: nothing is opened and nothing is logged.
            if (!setting.isVideoEnabled()) {
                return;
            }

            if (setting.isScreenCaptureEnabled()) {
                videoCapturer = ScreenCapturer.create();
            } else if (setting.isExternalVideoInputEnabled()) {
                videoCapturer = externalVideoSource.createCapturer();
                externalVideoSource.setRenderer(renderer);
            } else {
                videoCapturer = cameraManager.openCamera();
                cameraManager.setRenderer(renderer);
            }
            if (videoCapturer != null) {
                QNVideoFormat format = setting.getVideoEncodeFormat();
                // The source is created with the capturer's screencast flag, and adaptOutputFormat
                // limits its output to the encode size and frame rate; capture itself starts at
                // the preview format in startVideoCapture.
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                videoSource.adaptOutputFormat(format.width, format.height, format.frameRate);
                // sharedContext must be an EglBase.Context or null, or the cast throws; the helper
                // gets its own thread named CaptureThread.
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread",
                        (EglBase.Context) sharedContext);
                // The capturer delivers its frames to the observer of the video source created
                // just above.
                videoCapturer.initialize(surfaceTextureHelper, context,
                        videoSource.getCapturerObserver());
            } else {
                error = "Error while opening camera";
            }
        }

        if (error != null) {
            Logging.e(TAG, error);
        }
    }

    public void createMediaStream() {
        String error = null;
        if (factory == null) {
            error = "Peerconnection mFactory is not created";
        } else if (videoCapturer == null && setting.isVideoEnabled()) {
            error = "Error while opening camera";
        } else {
            // The stream is built only from sources created earlier, so openVideoSource must come
            // first when video is enabled.
            mediaStream = factory.createLocalMediaStream("ARDAMS");

            if (setting.isVideoEnabled()) {
                videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                videoTrack.setEnabled(setting.isVideoEnabled());
                mediaStream.addTrack(videoTrack);
            }

            if (setting.isAudioEnabled()) {
                // audioConstraints comes from initConstraints, which should run before this.
                audioSource = factory.createAudioSource(audioConstraints);
                audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
                mediaStream.addTrack(audioTrack);
            }
        }

        if (error != null) {
            Logging.e(TAG, error);
        }

    }

    /**
     * Muting disables the track rather than stopping capture; it does nothing if the track was
     * never created, for example when video is disabled.
     */
    public void muteVideo(final boolean mute) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyVideoMute(mute);
            }
        });
    }

    public void muteAudio(final boolean mute) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyAudioMute(mute);
            }
        });
    }

    /**
     * Posted so that the switch is ordered after a pending capture start; without camera input,
     * the callback is never called.
     */
    public void switchCamera(final QNCameraSwitchResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraManager != null) {
                    cameraManager.switchCamera(callback);
                }
            }
        });
    }

    /**
     * Light, focus, exposure, zoom and mirror calls are not posted; they run directly on the
     * caller's thread and return false, 0 or null when there is no camera.
     */
    public boolean turnLightOn() {
        if (cameraManager == null) {
            return false;
        }
        return cameraManager.turnLightOn();
    }

    public boolean turnLightOff() {
        if (cameraManager == null) {
            return false;
        }
        return cameraManager.turnLightOff();
    }

    public void manualFocus(float x, float y, int width, int height) {
        if (cameraManager == null) {
            Logging.w(TAG, "manualFocus error: mCameraManager is null, please initialize first!");
            return;
        }
        cameraManager.manualFocus(x, y, width, height);
    }

    public void setExposureCompensation(int value) {
        if (cameraManager == null) {
            Logging.w(TAG, "setExposureCompensation error: mCameraManager is null, please initialize first!");
            return;
        }
        cameraManager.setExposureCompensation(value);
    }

    public int getMaxExposureCompensation() {
        if (cameraManager == null) {
            Logging.w(TAG, "getMaxExposureCompensation error: mCameraManager is null, please initialize first!");
            return 0;
        }
        return cameraManager.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        if (cameraManager == null) {
            Logging.w(TAG, "getMinExposureCompensation error: mCameraManager is null, please initialize first!");
            return 0;
        }
        return cameraManager.getMinExposureCompensation();
    }

    public void setZoom(float value) {
        if (cameraManager == null) {
            Logging.w(TAG, "setZoom error: mCameraManager is null, please initialize first!");
            return;
        }
        cameraManager.setZoom(value);
    }

    public List<Float> getZooms() {
        if (cameraManager == null) {
            Logging.w(TAG, "getZooms error: mCameraManager is null, please initialize first!");
            return null;
        }
        return cameraManager.getZooms();
    }

    public void setMirror(boolean mirror) {
        if (cameraManager == null) {
            Logging.w(TAG, "setMirror error: mCameraManager is null, please initialize first!");
            return;
        }
        cameraManager.setMirror(mirror);
    }

    public void release() {
        // quit drops tasks still queued, so a start, mute or switch posted before release is
        // discarded instead of running against disposed objects.
        handler.getLooper().quit();

        if (mediaStream != null) {
            mediaStream.dispose();
            mediaStream = null;
            Logging.i(TAG, "MediaStream closed");
        }

        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
            Logging.i(TAG, "AudioSource closed");
        }

        // The capturer is stopped and disposed before the SurfaceTextureHelper and VideoSource it
        // was initialized with are disposed.
        if (videoCapturer != null) {
            stopVideoCapture();
            videoCapturer.dispose();
            videoCapturer = null;
            Logging.i(TAG, "VideoCapturer closed");
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }

        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
            Logging.i(TAG, "VideoSource closed");
        }
    }

    private void startVideoCapture() {
        if (videoSource != null && videoCapturerStopped) {
            videoCapturerStopped = false;
        }

        // Capture uses the preview format, which can differ from the encode format the video
        // source adapts to.
        if (videoCapturer != null && setting != null) {
            Logging.i(TAG, "Start video capture.");
            QNVideoFormat format = setting.getVideoPreviewFormat();
            videoCapturer.startCapture(format.width, format.height, format.frameRate);
            // Cleared so that a later stopVideoCapture calls stopCapture again.
            videoCapturerStopped = false;
        }
    }

    private void stopVideoCapture() {
        // The flag makes stopping idempotent: a second call, or release after an earlier stop,
        // skips stopCapture. It starts false, so release stops a capturer even if start never ran.
        if (videoCapturer != null && !videoCapturerStopped) {
            Logging.i(TAG, "Stop video capture.");
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // Ignore InterruptedException when stop capturer.
            }
            // Set even after an interruption, so the capturer counts as stopped either way.
            videoCapturerStopped = true;
        }
    }

    private void applyVideoMute(boolean mute) {
        if (videoTrack != null) {
            // Enabled is the inverse of mute: mute true disables the track.
            videoTrack.setEnabled(!mute);
        }
    }

    private void applyAudioMute(boolean mute) {
        if (audioTrack != null) {
            audioTrack.setEnabled(!mute);
        }
    }

    /**
     * Frames go straight to the external feeder on the caller's thread; if external input was not
     * enabled at construction, they are dropped silently.
     */
    public void pushVideoFrame(byte[] data, int width, int height, int rotation, long timeStamp) {
        if (externalVideoSource != null) {
            externalVideoSource.inputFrame(data, width, height, rotation, timeStamp);
        }
    }
}

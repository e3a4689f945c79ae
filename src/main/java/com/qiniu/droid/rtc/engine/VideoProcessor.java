/*
 * Acts as a video sink between capture and the app's callback. Frames marked for callback reach
 * the preview callback as NV21 data. Texture frames can pass through a beauty filter before
 * reaching the rendering callback. startCapture creates and initializes the filter engine when the
 * library check passes, then notifies the callback. stopCapture notifies the callback, releases
 * the engine and resets the texture size. processFrame issues GL calls, so it needs a current GL
 * context on the frame thread. A new beauty setting is only stored and flagged, then applied on
 * the next texture frame processed. A lock guards the capture callback so it can be replaced or
 * cleared while frames arrive.
 */
package com.qiniu.droid.rtc.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.support.annotation.WorkerThread;

import com.qiniu.droid.beauty.BeautyEngine;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNFourCC;
import com.qiniu.droid.rtc.util.DeviceUtils2;
import com.qiniu.droid.rtc.util.SharedLibraryNameHelper;

import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoProcessor implements VideoSink {
    /**
     * Guards captureCallback, which can be replaced or cleared while frames are being delivered.
     */
    private final Object lock = new Object();
    private final Context context;
    private QNCaptureVideoCallback captureCallback;
    private boolean disposed = false;
    // beauty module
    private BeautyEngine beautyEngine;
    /**
     * Offscreen RGBA texture that receives the filter output; its size follows the incoming
     * frames.
     */
    private GlTextureFrameBuffer textureBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    private int frameWidth;//已实际输入为准，动态更新
    private int frameHeight;
    private QNBeautySetting beautySetting;//直到tex-input-callback开始才生效的变更
    /**
     * Set by setBeautySetting and startCapture and cleared in processFrame; volatile so a flag set
     * on another thread is seen by the frame thread.
     */
    private volatile boolean beautyPending = false;

    public VideoProcessor(Context context) {
        this.context = context;
    }

    public void setBeautySetting(final QNBeautySetting beautySetting) {
        Logging.d("RTCVideoProcessor", "setBeautySetting()");
        // Only stored here; the engine is configured later on the frame thread, when processFrame
        // sees the pending flag and calls applyBeautySetting.
        this.beautySetting = beautySetting;
        this.beautyPending = true;
    }

    public void startCapture() {
        // The engine is only created when this check passes; otherwise texture frames skip the
        // filter.
        if (SharedLibraryNameHelper.checkBeautyAvailable(true)) {
            Logging.i("RTCVideoProcessor", "using the built-in fb");
            beautyEngine = new BeautyEngine();
        }
        if (beautyEngine != null) {
            // The engine is released before initialize so that it starts from a clean state.
            beautyEngine.release();
            beautyEngine.initialize(context.getApplicationContext(),
                    DeviceUtils2.getGlEsVersion(context), 0);
            beautyEngine.setPortrait(!DeviceUtils2.isLandscape(context));
            // Makes the stored setting apply to the new engine on the first processed frame.
            beautyPending = true;
            //ensure no prev-gl-error
            GLES20.glGetError();
        }
        synchronized (lock) {
            if (captureCallback != null) {
                captureCallback.onCaptureStarted();
            }
        }
    }

    public void stopCapture() {
        synchronized (lock) {
            if (captureCallback != null) {
                captureCallback.onCaptureStopped();
            }
        }
        if (beautyEngine != null) {
            beautyEngine.release();
            //ensure no post-gl-error
            GLES20.glGetError();
        }
        // Releasing the texture and zeroing the size forces the next processed frame into the
        // resize branch, which sizes the texture again.
        textureBuffer.release();
        frameWidth = 0;
        frameHeight = 0;
    }


    public void setCaptureCallback(final QNCaptureVideoCallback callback) {
        Logging.d("RTCVideoProcessor", "setCameraVideoCallback()");
        synchronized (lock) {
            this.captureCallback = callback;
        }
    }


    public void dispose() {
        Logging.d("RTCVideoProcessor", "dispose()");
        // Only the first call clears the callback; later calls return at once.
        if (disposed) return;
        disposed = true;
        synchronized (lock) {
            this.captureCallback = null;
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (disposed) {
            return;
        }
        // A frame marked for callback must hold an NV21Buffer, because the buffer is cast without
        // a check.
        if (videoFrame.isForCallback()) {
            synchronized (lock) {
                if (captureCallback != null) {
                    final NV21Buffer buffer = (NV21Buffer) videoFrame.getBuffer();
                    captureCallback.onPreviewFrame(buffer.getData(),
                            buffer.getWidth(),
                            buffer.getHeight(),
                            videoFrame.getRotation(),
                            QNFourCC.FOURCC_NV21, videoFrame.getTimestampNs());
                }
            }
        } else {
            // A frame that is neither marked for callback nor texture-backed is dropped.
            if (!(videoFrame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
                return;
            }
            // Returns early when there is neither a filter nor a callback to feed.
            if (beautyEngine == null && captureCallback == null) {
                return;
            }
            processFrame(videoFrame);
        }
    }

    @WorkerThread
    private void processFrame(VideoFrame videoFrame) {
        final VideoFrame.TextureBuffer texBuffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();
        final int width = texBuffer.getWidth();
        final int height = texBuffer.getHeight();
        final int texId = texBuffer.getTextureId();
        final long ts = videoFrame.getTimestampNs();
        if (beautyEngine != null) {
            // The flag is cleared before the setting is read, so a setting stored in the meantime
            // leaves the flag set and is applied on the next frame.
            if (beautyPending) {
                beautyPending = false;
                applyBeautySetting(beautySetting);
            }
            // Example: when input changes from 640x480 to 1280x720, both the output texture and
            // the engine are resized once, on that frame; frames of the same size skip this block.
            if (frameWidth != width || frameHeight != height) {
                frameWidth = width;
                frameHeight = height;
                //大小与实际输入一致,
                textureBuffer.setSize(frameWidth, frameHeight);
                beautyEngine.resize(context.getApplicationContext(), frameWidth, frameHeight);
                Logging.d("RTCVideoProcessor", "texture for beauty " + textureBuffer.getTextureId());
            }
            final int processedTexId = textureBuffer.getTextureId();
            // A texture id of 0 means there is no output texture, so the frame passes on
            // unfiltered.
            if (processedTexId != 0) {
                beautyEngine.process(texId, width, height, processedTexId);
                // Rebinds the default framebuffer so later GL drawing on this thread does not go
                // to a framebuffer left bound during processing.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // ensure no post-gl-error
                GLES20.glGetError();
                // The frame now points at the RGB output texture instead of its own, so the
                // rendering callback receives the filtered image.
                texBuffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                //texBuffer is an inner mutable struct
                texBuffer.setTextureId(processedTexId);
            }
        }
        if (captureCallback != null) {
            // re-check under the lock, the callback may be cleared concurrently
            synchronized (lock) {
                if (captureCallback != null) {
                    captureCallback.onRenderingFrame(texBuffer, ts);
                }
            }
        }
    }

    @WorkerThread
    private void applyBeautySetting(QNBeautySetting setting) {
        final float whiten, redden, smooth;
        // A null or disabled setting sets all three levels to zero.
        if (setting == null || !setting.isEnabled()) {
            whiten = 0;
            redden = 0;
            smooth = 0;
        } else {
            float whiteLevel = setting.getWhiten();
            // Whiten is capped at 1 and then halved. For example, 0.6 becomes 0.3, and 1.8 is
            // capped to 1 and becomes 0.5. Redden and beauty level pass through unchanged.
            whiteLevel = whiteLevel > 1.0f ? 1.0f : whiteLevel;
            whiten = whiteLevel / 2.0f;
            redden = setting.getRedden();
            smooth = setting.getBeautyLevel();
        }
        beautyEngine.setWhiten(whiten);
        beautyEngine.setRedden(redden);
        beautyEngine.setBeautyLevel(smooth);
    }

}

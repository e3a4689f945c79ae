/*
 * Shows a live camera preview on a SurfaceView and passes each preview frame, with its size and
 * rotation, to a registered callback. Surface lifecycle events drive the camera: surfaceCreated
 * opens a camera, attaches the holder and starts the preview, and surfaceDestroyed releases it.
 * Changing the frame rate, resolution or camera follows the same order: stop, open, attach
 * display, start preview. startPreview picks the supported size and fps range closest to the
 * requested ones and writes the chosen size back into the shared preview-size field. Zoom, torch
 * and tap-to-focus calls act on the open camera.
 */
package com.huawei.publishsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HwCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static String TAG = "HWCameraSurfaceView";
    private Camera.AutoFocusCallback autoFocusCallback;
    /**
     * A negative id means no camera has been chosen yet; openCamera then picks one and stores its
     * index here.
     */
    private int mCamId;
    private Camera mCamera = null;
    private Context mContext = null;
    /**
     * Receives every preview frame; when it is null, frames are still produced but dropped.
     */
    private PreviewFrameCallback mPrevCb;
    private int mPreviewFps;
    /**
     * 1 gives a portrait rotation in the frame callback; every other value gives 0. It is read on
     * each frame, so a change applies from the next one.
     */
    private int mPreviewOrientation;
    /**
     * Holds the requested width and height until startPreview replaces them with the supported
     * size it actually chose. A -1 in either entry makes onMeasure fall back to the default
     * measurement.
     */
    private int[] mPreviewSize;
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * The arguments are the raw frame bytes, the preview width, the preview height and the
     * rotation in degrees.
     */
    public interface PreviewFrameCallback {
        void onFrame(byte[] bArr, int i, int i2, int i3);
    }

    /**
     * Every constructor sets the same defaults (1280x720, 15 fps, camera not chosen, portrait
     * rotation) and registers the surface callbacks, so no camera is opened until the surface is
     * created.
     */
    public HwCameraSurfaceView(Context context) {
        super(context);
        int[] iArr = new int[2];
        iArr[0] = 1280;
        iArr[1] = 720;
        this.mPreviewSize = iArr;
        this.mPreviewFps = 15;
        this.mCamId = -1;
        this.mPreviewOrientation = 1;
        this.mContext = context;
        initHolder();
    }

    public HwCameraSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int[] iArr = new int[2];
        iArr[0] = 1280;
        iArr[1] = 720;
        this.mPreviewSize = iArr;
        this.mPreviewFps = 15;
        this.mCamId = -1;
        this.mPreviewOrientation = 1;
        this.mContext = context;
        initHolder();
    }

    public HwCameraSurfaceView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        int[] iArr = new int[2];
        iArr[0] = 1280;
        iArr[1] = 720;
        this.mPreviewSize = iArr;
        this.mPreviewFps = 15;
        this.mCamId = -1;
        this.mPreviewOrientation = 1;
        this.mContext = context;
        initHolder();
    }

    public HwCameraSurfaceView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        int[] iArr = new int[2];
        iArr[0] = 1280;
        iArr[1] = 720;
        this.mPreviewSize = iArr;
        this.mPreviewFps = 15;
        this.mCamId = -1;
        this.mPreviewOrientation = 1;
        this.mContext = context;
        initHolder();
    }

    /**
     * The requested fps is multiplied by 1000 to match the units of the camera's ranges. Among the
     * ranges that contain that value, the one with the smallest total distance of its two ends
     * from it wins. For example, 15 fps becomes 15000; [15000,15000] scores 0 and beats
     * [7000,30000], which scores 8000+15000=23000. The first list entry is the starting choice, so
     * it is returned when no range contains the target, and an empty list throws at get(0).
     */
    private int[] adaptFpsRange(int i, List<int[]> list) {
        int i2 = i * 1000;
        int[] iArr = (int[]) list.get(0);
        int abs = Math.abs(iArr[0] - i2) + Math.abs(iArr[1] - i2);
        for (int[] iArr2 : list) {
            if (iArr2[0] <= i2 && iArr2[1] >= i2) {
                int abs2 = Math.abs(iArr2[0] - i2) + Math.abs(iArr2[1] - i2);
                if (abs2 < abs) {
                    iArr = iArr2;
                    abs = abs2;
                }
            }
        }
        return iArr;
    }

    // Maps a screen point to a square area in the camera's -1000..1000 coordinate space.
    private Rect calculateTapArea(float f, float f2, float f3, Camera.Size size) {
        Display defaultDisplay = ((WindowManager) this.mContext.getSystemService("window")).getDefaultDisplay();
        int height = defaultDisplay.getHeight();
        int width = defaultDisplay.getWidth();
        // The square's side is 200 units times the scale: 200 for the focus area and 300 for the
        // metering area. A tap at x=540 on a 1080-wide display maps to 0, so the left edge becomes
        // -100.
        int intValue = Float.valueOf(200.0f * f3).intValue();
        int half = intValue / 2;
        // The corner is clamped so that right and bottom stay within 1000. For example, with a
        // side of 300 the corner is at most 700.
        int left = clamp(((int) (((f / ((float) width)) * 2000.0f) - 1000.0f)) - half, -1000, 1000 - intValue);
        int top = clamp(((int) (((f2 / ((float) height)) * 2000.0f) - 1000.0f)) - half, -1000, 1000 - intValue);
        RectF rectF = new RectF((float) left, (float) top, (float) (left + intValue), (float) (top + intValue));
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * The upper bound is tested first, so if the lower bound ever exceeds the upper one the result
     * is the upper bound.
     */
    private static int clamp(int i, int i2, int i3) {
        return i > i3 ? i3 : i < i2 ? i2 : i;
    }

    /**
     * An exact width and height match wins outright. Otherwise the size whose aspect ratio is
     * closest to the requested one is returned, and on a tie the earlier entry is kept because the
     * comparison is strict. For example, a request for 1000x750 (ratio 1.33) with no exact match
     * picks 640x480 over 1280x720. An empty list returns null, which makes startPreview throw and
     * land in its catch.
     */
    private Camera.Size getCloselyPreSize(int i, int i2, List<Camera.Size> list) {
        for (Camera.Size size : list) {
            if (size.width == i && size.height == i2) {
                return size;
            }
        }
        float abs;
        float f = ((float) i) / ((float) i2);
        Camera.Size size2 = null;
        float f2 = Float.MAX_VALUE;
        for (Camera.Size size3 : list) {
            abs = Math.abs(f - (((float) size3.width) / ((float) size3.height)));
            if (abs < f2) {
                f2 = abs;
                size2 = size3;
            }
        }
        return size2;
    }

    /**
     * Registering this view as the holder's callback is what makes surfaceCreated and
     * surfaceDestroyed open and release the camera.
     */
    private void initHolder() {
        this.mSurfaceHolder = getHolder();
        this.mSurfaceHolder.addCallback(this);
        this.mSurfaceHolder.setType(3);
    }

    /**
     * Any camera already open is released first, because the device allows only one open handle.
     * Facing 0 is the back camera and 1 is the front one.
     */
    private void openCamera() {
        if (this.mCamera != null) {
            this.mCamera.setPreviewCallback(null);
            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;
        }
        if (this.mCamId < 0) {
            // Prefer the first front camera, otherwise the last back camera seen before it.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            int frontId = -1;
            int backId = -1;
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == 0) {
                    backId = i;
                } else if (cameraInfo.facing == 1) {
                    frontId = i;
                    break;
                }
            }
            if (frontId != -1) {
                this.mCamId = frontId;
            } else if (backId != -1) {
                this.mCamId = backId;
            } else {
                Log.e(TAG, "openCamera failed! ");
            }
        }
        this.mCamera = Camera.open(this.mCamId);
    }

    /**
     * Fixes the surface buffer to the preview size and asks for a new layout, so the view's
     * dimensions follow the camera resolution.
     */
    private void resize(int i, int i2) {
        this.mPreviewSize = new int[]{i, i2};
        getHolder().setFixedSize(i, i2);
        requestLayout();
        invalidate();
    }

    /**
     * Nothing happens when no camera is open. Any exception while configuring is printed, and the
     * preview then stays stopped.
     */
    private void startPreview() {
        if (this.mCamera != null) {
            this.mCamera.stopPreview();
            try {
                Camera.Parameters parameters = this.mCamera.getParameters();
                Camera.Size closelyPreSize = getCloselyPreSize(this.mPreviewSize[0], this.mPreviewSize[1], parameters.getSupportedPreviewSizes());
                // Writing the chosen size back here is what lets getPreviewResolution and
                // setPreviewResolution report the size actually in use rather than the requested
                // one.
                this.mPreviewSize = new int[]{closelyPreSize.width, closelyPreSize.height};
                Log.e(TAG, "initCamera mPreviewSize: " + this.mPreviewSize[0] + "*" + this.mPreviewSize[1]);
                int[] adaptFpsRange = adaptFpsRange(this.mPreviewFps, parameters.getSupportedPreviewFpsRange());
                parameters.setPreviewFpsRange(adaptFpsRange[0], adaptFpsRange[1]);
                // Format 17 is NV21, so the bytes passed to onFrame are in that layout.
                parameters.setPreviewFormat(17);
                parameters.setFlashMode("off");
                parameters.setPreviewSize(this.mPreviewSize[0], this.mPreviewSize[1]);
                Configuration configuration = getResources().getConfiguration();
                // Configuration orientation 2 is landscape; any other value, including undefined,
                // is treated as portrait and rotates the display by 90 degrees.
                if (configuration.orientation != 2) {
                    parameters.set("orientation", "portrait");
                    this.mCamera.setDisplayOrientation(90);
                } else {
                    parameters.set("orientation", "landscape");
                    this.mCamera.setDisplayOrientation(0);
                }
                this.mCamera.setParameters(parameters);
                this.mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    public void onPreviewFrame(byte[] bArr, Camera camera) {
                        // The size is read back from the camera on every frame, so the callback
                        // always reports the size the camera is using, not the requested one.
                        int i = camera.getParameters().getPreviewSize().width;
                        int i2 = camera.getParameters().getPreviewSize().height;
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(HwCameraSurfaceView.this.mCamId, cameraInfo);
                        // Frame rotation: portrait is 90 (270 for the front camera), otherwise 0.
                        int i3 = 0;
                        if (HwCameraSurfaceView.this.mPreviewOrientation == 1) {
                            i3 = cameraInfo.facing == 1 ? 270 : 90;
                        } else if (HwCameraSurfaceView.this.mPreviewOrientation == 2) {
                            int i4 = cameraInfo.facing;
                        }
                        if (HwCameraSurfaceView.this.mPrevCb != null) {
                            HwCameraSurfaceView.this.mPrevCb.onFrame(bArr, i, i2, i3);
                        }
                    }
                });
                this.mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getCameraId() {
        return this.mCamId;
    }

    public int getMaxZoom() {
        // Returns 0 when no camera is open, as getZoom does.
        return this.mCamera != null ? this.mCamera.getParameters().getMaxZoom() : 0;
    }

    /**
     * Returns a new array, so callers cannot change the stored size through it.
     */
    public int[] getPreviewResolution() {
        return new int[]{this.mPreviewSize[0], this.mPreviewSize[1]};
    }

    public int getZoom() {
        return this.mCamera != null ? this.mCamera.getParameters().getZoom() : 0;
    }

    public boolean isSupportZoom() {
        return this.mCamera != null ? this.mCamera.getParameters().isZoomSupported() : false;
    }

    /**
     * Measures the view to exactly the preview size, ignoring the parent's constraints, then
     * resizes the surface and reapplies the display rotation from the current configuration: 90
     * degrees in portrait, 0 in landscape.
     */
    protected void onMeasure(int i, int i2) {
        if (-1 == this.mPreviewSize[0] || -1 == this.mPreviewSize[1]) {
            super.onMeasure(i, i2);
        } else {
            setMeasuredDimension(this.mPreviewSize[0], this.mPreviewSize[1]);
        }
        resize(this.mPreviewSize[0], this.mPreviewSize[1]);
        if (this.mCamera != null) {
            Camera.Parameters parameters = this.mCamera.getParameters();
            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation != 2) {
                parameters.set("orientation", "portrait");
                this.mCamera.setDisplayOrientation(90);
                return;
            }
            parameters.set("orientation", "landscape");
            this.mCamera.setDisplayOrientation(0);
        }
    }

    public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        this.autoFocusCallback = autoFocusCallback;
    }

    @SuppressLint({"NewApi"})
    public void setFocus(Point point) {
        Camera.Parameters parameters = this.mCamera.getParameters();
        if (parameters.getMaxNumFocusAreas() <= 0) {
            if (this.autoFocusCallback != null) {
                this.mCamera.autoFocus(this.autoFocusCallback);
            }
            return;
        }
        this.mCamera.cancelAutoFocus();
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        Camera.Size previewSize = parameters.getPreviewSize();
        Rect calculateTapArea = calculateTapArea((float) point.x, (float) point.y, 1.0f, previewSize);
        Rect calculateTapArea2 = calculateTapArea((float) point.x, (float) point.y, 1.5f, previewSize);
        arrayList.add(new Camera.Area(calculateTapArea, 1000));
        arrayList2.add(new Camera.Area(calculateTapArea2, 1000));
        parameters.setMeteringAreas(arrayList2);
        parameters.setFocusMode("auto");
        parameters.setFocusAreas(arrayList);
        parameters.setWhiteBalance("auto");
        try {
            this.mCamera.setParameters(parameters);
            if (this.autoFocusCallback != null) {
                this.mCamera.autoFocus(this.autoFocusCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPreviewCallback(PreviewFrameCallback previewFrameCallback) {
        this.mPrevCb = previewFrameCallback;
    }

    /**
     * The new rate is used only by the next startPreview, so the camera is restarted. If attaching
     * the display fails, the camera is released and startPreview then does nothing.
     */
    public void setPreviewFps(int i) {
        this.mPreviewFps = i;
        stopCamera();
        openCamera();
        try {
            this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
        } catch (Exception e) {
            if (this.mCamera != null) {
                this.mCamera.release();
                this.mCamera = null;
            }
        }
        startPreview();
    }

    public void setPreviewOrientation(int i) {
        this.mPreviewOrientation = i;
    }

    /**
     * Returns the size startPreview actually chose, which can differ from the request. For
     * example, 1000x1000 with no exact match becomes the supported size whose ratio is closest to
     * 1.0.
     */
    public int[] setPreviewResolution(int i, int i2) {
        stopCamera();
        this.mPreviewSize = new int[]{i, i2};
        openCamera();
        try {
            this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startPreview();
        return new int[]{this.mPreviewSize[0], this.mPreviewSize[1]};
    }

    public void setZoom(int i) {
        if (this.mCamera != null) {
            Camera.Parameters parameters = this.mCamera.getParameters();
            // The value is passed to the camera unchanged; getMaxZoom gives its upper bound.
            parameters.setZoom(i);
            this.mCamera.setParameters(parameters);
        }
    }

    public void startAutoFocus() {
        if (this.mCamera != null) {
            // Any focus pass in progress is cancelled first, so each call starts a fresh one.
            this.mCamera.cancelAutoFocus();
            if (this.autoFocusCallback != null) {
                this.mCamera.autoFocus(this.autoFocusCallback);
            }
        }
    }

    /**
     * Returns true only when the camera lists "torch" among its flash modes; with no open camera
     * or no torch support nothing changes and false is returned.
     */
    public boolean startTorch() {
        if (this.mCamera != null) {
            Camera.Parameters parameters = this.mCamera.getParameters();
            List supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null && !supportedFlashModes.isEmpty() && supportedFlashModes.contains("torch")) {
                parameters.setFlashMode("torch");
                this.mCamera.setParameters(parameters);
                return true;
            }
        }
        return false;
    }

    /**
     * The torch is turned off while the camera is still open, and the preview callback is detached
     * before stopping, so no frame reaches onFrame after this returns.
     */
    public void stopCamera() {
        stopTorch();
        if (this.mCamera != null) {
            this.mCamera.setPreviewCallback(null);
            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;
        }
    }

    public void stopTorch() {
        if (this.mCamera != null) {
            Camera.Parameters parameters = this.mCamera.getParameters();
            parameters.setFlashMode("off");
            this.mCamera.setParameters(parameters);
        }
    }

    /**
     * Size changes are handled in onMeasure and when the camera is reopened, so nothing is done
     * here.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    /**
     * Any camera left open is stopped before reopening, so a surface that is recreated does not
     * leave two handles.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.mSurfaceHolder = surfaceHolder;
        stopCamera();
        openCamera();
        if (this.mCamera == null) {
            Log.e(TAG, "surfaceCreated openCamera failed!");
            return;
        }
        try {
            this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopTorch();
        if (this.mCamera != null) {
            this.mCamera.setPreviewCallback(null);
            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;
        }
        // Clearing the holder means a later restart through setPreviewFps, setPreviewResolution or
        // switchCamera attaches a null display until the surface is created again.
        this.mSurfaceHolder = null;
    }

    /**
     * The id is used as given; a negative id makes openCamera choose a camera again, preferring a
     * front one.
     */
    public void switchCamera(int i) {
        stopCamera();
        this.mCamId = i;
        openCamera();
        try {
            this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
        } catch (Exception e) {
            if (this.mCamera != null) {
                this.mCamera.release();
                this.mCamera = null;
            }
        }
        startPreview();
    }
}

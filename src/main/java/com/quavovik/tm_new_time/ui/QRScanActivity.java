/*
 * Scans QR codes from the camera preview. onCreate reads the timestamp extra and registers for
 * surface events, onResume opens the camera and starts a preview with this activity as frame
 * callback, and onPause releases the camera. Every frame goes to the ZXing reader, and the first
 * decoded text is posted as a QREvent before the activity finishes. The camera field is the shared
 * state: it is null whenever the camera is closed or could not open, and both onPreviewFrame and
 * surfaceCreated check it.
 */
package com.quavovik.tm_new_time.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫一扫：打开摄像头预览，逐帧识别二维码；识别到后以 QREvent(timeStamp, 内容) 通知发起扫码的页面并关闭
 */
public class QRScanActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = "QRScanActivity";
    private long timeStamp;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        // 0 when the starting page passed no timestamp.
        timeStamp = getIntent().getLongExtra("timeStamp", 0);
        ((SurfaceView) findViewById(R.id.qr_preview)).getHolder().addCallback(this);
        findViewById(R.id.qr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            SurfaceHolder holder = ((SurfaceView) findViewById(R.id.qr_preview)).getHolder();
            // The surface may not exist yet on the first resume; surfaceCreated attaches it later
            // instead.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                camera.setPreviewDisplay(holder);
            }
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // If open itself fails, camera stays null; a later failure leaves camera set, so
            // onPause still releases it.
            Log.e(TAG, "camera unavailable", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Clearing the callback before release keeps frames from reaching onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            // decode throws when the frame has no readable code; the catch below ignores it and
            // the next frame is tried.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Detaching the callback first keeps later frames from posting a second event while
            // finish is pending.
            camera.setPreviewCallback(null);
            EventBus.getDefault().post(new QREvent(timeStamp, result.getText()));
            finish();
        } catch (Exception e) {
            // 本帧没有可识别的二维码，等下一帧
        } finally {
            // Clears the reader's state between attempts, after success and failure alike.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            Log.e(TAG, "preview display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

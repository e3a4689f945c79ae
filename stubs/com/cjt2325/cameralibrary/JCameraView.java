/*
 * Stand-in for CameraView's JCameraView (com.cjt2325.cameralibrary, not served). The camera is a
 * device that can't be had here: the view shows the tip, a record button and a back button; a
 * "recording" is an MP4 file without tracks written into the save path, with a blank first frame, reported
 * to the JCameraListener as the library reports a finished recording.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    /** An MP4 file with its file-type box and no tracks: what a recording without a camera holds. */
    private static final byte[] EMPTY_MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final TextView tip;
    private String saveVideoPath;
    private JCameraListener cameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tip = label("", Gravity.CENTER);
        label("录制", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        label("返回", Gravity.BOTTOM | Gravity.LEFT).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) leftClickListener.onClick();
            }
        });
    }

    private TextView label(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    private void record() {
        File file = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(EMPTY_MP4);
        } catch (IOException e) {
            if (errorListener != null) errorListener.onError();
            return;
        }
        if (cameraListener != null) {
            cameraListener.recordSuccess(file.getAbsolutePath(), Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    /**
     * Ignored: CameraView uses the state to let its button take pictures, record, or both; here
     * the one button only records, so captureSuccess is never called.
     */
    public void setFeatures(int state) {
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setMediaQuality(int quality) {
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    /**
     * The listener is not kept and there is no right button, so it is never called, unlike
     * CameraView.
     */
    public void setRightClickListener(ClickListener listener) {
    }

    /**
     * Does nothing, unlike CameraView, which opens the camera here and releases it in onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}

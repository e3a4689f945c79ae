/*
 * Opens the camera app as soon as it is created, with a new file in the app's external files
 * directory as the output. If the activity is recreated, the path comes back from the saved state
 * and the camera is not opened again. When the camera returns, the path goes back under
 * EXTRA_PATH, but only if the result is OK and the file exists. Every other outcome finishes
 * without setting a result, so the caller sees RESULT_CANCELED and obtain returns null. isPicture
 * judges a path only by its extension.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Takes a picture with the camera app and answers its path (obtain). start() opens it for a
 * result.
 */
public class TakeVideoActivity extends Activity {

    /**
     * One key serves both the result extra that obtain reads and the saved-state entry restored in
     * onCreate.
     */
    private static final String EXTRA_PATH = "take_path";
    private static final int REQUEST_CAMERA = 1;

    private File mFile;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TakeVideoActivity.class), requestCode);
    }

    /** The taken file's path from the answer. */
    public static String obtain(Intent data) {
        // Null data, as after a cancel, gives a null path.
        return data == null ? null : data.getStringExtra(EXTRA_PATH);
    }

    public static boolean isPicture(String path) {
        if (path == null) return false;
        // Lower-casing first lets "IMG.JPG" match ".jpg". Video extensions such as ".mp4" return
        // false.
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String saved = savedInstanceState == null ? null : savedInstanceState.getString(EXTRA_PATH);
        // A saved path means the camera was already launched before this activity was recreated.
        // Only the file is restored, so a second camera screen is not opened.
        if (saved != null) {
            mFile = new File(saved);
            return;
        }
        // The millisecond timestamp gives names like take_<millis>.jpg, so one capture does not
        // overwrite an earlier one.
        mFile = new File(getExternalFilesDir(null), "take_" + System.currentTimeMillis() + ".jpg");
        // From Android 7 a file URI may not leave the app; the camera app writes through the
        // FileProvider instead.
        Uri output = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(mFile)
                : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mFile);
        // The write-permission flag lets the camera app write through the content URI that
        // FileProvider returns.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If no activity can handle the capture intent, the start throws. The catch shows a toast
        // and finishes without a result.
        try {
            startActivityForResult(camera, REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path that onCreate restores if the system recreates this activity while the
        // camera is open.
        if (mFile != null) outState.putString(EXTRA_PATH, mFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exists check covers a camera that reports OK without writing the file. In that case
        // no path is sent back.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mFile.exists()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, mFile.getAbsolutePath()));
        }
        // Finishes in every case, so this activity never stays on screen after the camera closes.
        finish();
    }
}

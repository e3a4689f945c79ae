/*
 * Writes a bitmap to disk as a JPEG file, creating the folder first if it is missing.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG to dir/fileName; returns its path, or null when it can't.
     */
    public static String saveBitmap(Context context, String dir, String fileName, Bitmap bitmap) {
        File folder = new File(dir);
        // Returns null only when the folder is missing and cannot be created; an existing folder
        // goes straight on.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        // Try-with-resources closes the stream on every path, whether the write succeeds or fails;
        // any exception is printed and the method returns null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Uses quality 90 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

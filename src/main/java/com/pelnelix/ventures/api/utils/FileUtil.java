/*
 * Writes a bitmap to a new PNG file in the app's cache folder.
 */
package com.pelnelix.ventures.api.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Writes the bitmap as a PNG into the app's cache folder and returns the file. */
    public static File createImageFile(Bitmap bitmap, Context context) throws IOException {
        // Named by the current time in ms; two calls in the same millisecond write to the same
        // file.
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".png");
        // The stream is closed on every path; when compress reports failure an IOException is
        // thrown, and the file may stay on disk.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("could not write " + file);
            }
        }
        return file;
    }
}

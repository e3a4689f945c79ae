/*
 * Closes a stream without throwing, so a finally block can close whatever may or may not have
 * opened; null is ignored.
 */
package com.pelbelio.news.mobile.live_xm.crop.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen's picture loading.
 */
public class BitmapLoadUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that can't close
        }
    }
}

/* Stand-in for Qiniu's native beauty library (libqndroid_beauty), which can't be had here:
 * available only if the native library loads. */
package com.qiniu.droid.beauty;

public class BeautyLibrary {
    public static final boolean available = load();

    private static boolean load() {
        try {
            System.loadLibrary("qndroid_beauty");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

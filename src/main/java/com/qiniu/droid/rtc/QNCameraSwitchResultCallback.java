/*
 * Reports the result of a camera switch: either done with the facing, or an error text.
 */
package com.qiniu.droid.rtc;

public interface QNCameraSwitchResultCallback {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorMessage);
}

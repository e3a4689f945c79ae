/* Stand-in for CameraView's ErrorListener (see JCameraView): the camera or the microphone can't be used. */
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}

/* Stand-in for CameraView's ClickListener (see JCameraView): a tap on the left or right button. */
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}

/* Stand-in for GSYVideoPlayer's OrientationUtils (see GSYVideoManager): turns the screen for full-screen play. */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {

    private final Activity mActivity;
    private boolean mEnable = true;
    private boolean mRotateWithSystem = true;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        mActivity = activity;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        mRotateWithSystem = rotateWithSystem;
    }

    /** No orientation listener is registered here, so there is none to release. */
    public void releaseListener() {
    }

    /** Back to portrait. */
    public int backToProtVideo() {
        // Always 0 here, even from landscape; GSYVideoPlayer returns a wait time when it turns
        // back from landscape.
        if (mActivity != null) mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return 0;
    }
}

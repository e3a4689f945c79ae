/* Stand-in for GSYVideoPlayer's GSYVideoShotListener (see GSYVideoManager): a picture of the player. */
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

public interface GSYVideoShotListener {
    void getBitmap(Bitmap bitmap);
}

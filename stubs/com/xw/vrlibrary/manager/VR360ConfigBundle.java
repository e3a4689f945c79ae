/*
 * Stand-in for the com.xw.vrlibrary 360° player (not served; its renderer is not rebuilt): a plain
 * stand-in that hands the video to the system's video player, shown flat.
 */
package com.xw.vrlibrary.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class VR360ConfigBundle {

    private String mFilePath;

    public static VR360ConfigBundle newInstance() {
        return new VR360ConfigBundle();
    }

    public VR360ConfigBundle setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public void startEmbeddedActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(mFilePath), "video/*");
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "无法播放全景视频", Toast.LENGTH_SHORT).show();
        }
    }
}

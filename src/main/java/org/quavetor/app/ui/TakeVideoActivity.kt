/*
 * Records a video in a full-screen camera view and reports the result through an event bus.
 * initViews sets up the JCameraView, including its save directory, recorder-only mode, tip and
 * quality, and registers the error, result and button listeners. When a recording succeeds, its
 * first frame is written as a JPEG into the same temp directory, and both paths are posted as a
 * VideoResultEvent before the activity closes. Errors and the left button close the activity.
 * onResume and onPause pass the lifecycle on to the camera view.
 */
package org.quavetor.app.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import com.cjt2325.cameralibrary.JCameraView
import com.cjt2325.cameralibrary.listener.ClickListener
import com.cjt2325.cameralibrary.listener.ErrorListener
import com.cjt2325.cameralibrary.listener.JCameraListener
import kotlinx.android.synthetic.main.activity_take_video.*
import org.quavetor.app.R
import org.quavetor.app.context.AppConfig
import org.quavetor.app.event.VideoResultEvent
import org.quavetor.lib.ui.BaseActivity
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.toPatternDate
import java.io.File
import java.io.FileOutputStream

class TakeVideoActivity : BaseActivity(R.layout.activity_take_video) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hides the status and navigation bars with sticky immersive mode. These flags are set on
        // the decor view before super.onCreate runs.
        val decorView = window.decorView;
        val option = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option;
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        // The recorded video and the first-frame JPEG built in recordSuccess both go into this
        // temp directory.
        jcameraview.setSaveVideoPath(AppUtil.getTargetPath(AppConfig.DIR_TEMP));
        jcameraview.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER.toInt())
        jcameraview.setTip("长按摄像")
        jcameraview.setMediaQuality(1600000)
        jcameraview.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                //错误监听
                Log.i("CJT", "open camera error")
                ToastUtil.showToast("录制失败")
                // Any camera error closes the activity, so the user goes back to the previous
                // screen.
                finish()
            }

            override fun AudioPermissionError() {
                Log.i("CJT", "AudioPermissionError");
                ToastUtil.showToast("录制失败.")
                finish()
            }
        })
        //JCameraView监听
        jcameraview.setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap) {
                //获取图片bitmap
            }

            override fun recordSuccess(url: String, firstFrame: Bitmap) {
                //获取视频路径
                Log.i("CJT", "url = " + url);
                // The loading dialog covers the synchronous JPEG write and is dismissed on both
                // the success path and the failure path.
                try {
                    loadingDialog.show(supportFragmentManager)
                    // The name is a 17-digit timestamp from the current network time, down to
                    // milliseconds, followed by .jpg. Frames saved in different milliseconds
                    // therefore get distinct names.
                    val localFile: String = AppUtil.getTargetPath(AppConfig.DIR_TEMP) + (AppUtil.getCurrNetTime().toPatternDate("yyyyMMddHHmmssSSS") + ".jpg")
                    val localFileObject = File(localFile)
                    val fileOutputStream = FileOutputStream(localFileObject)
                    // A quality of 100 is the highest JPEG quality, so the thumbnail is stored
                    // with the least compression loss.
                    firstFrame.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    loadingDialog.dismiss()
                    // The event is posted only after the stream is flushed and closed, so
                    // subscribers receive a complete image file together with the video path.
                    mEventBus.post(VideoResultEvent(url, localFile))
                    finish()
                } catch (e: Exception) {
                    loadingDialog.dismiss()
                    ToastUtil.showToast("保存失败");
                    e.printStackTrace()
                }
            }
        })

        jcameraview.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        });
        jcameraview.setRightClickListener(object : ClickListener {
            override fun onClick() {
                ToastUtil.showToast("right")
            }
        });
    }

    override fun onResume() {
        super.onResume()
        // The camera view follows the activity's foreground state, resuming here and pausing in
        // onPause.
        jcameraview.onResume()
    }

    override fun onPause() {
        super.onPause()
        jcameraview.onPause()
    }

    /**
     * The system bars are controlled by the flags set in onCreate instead.
     */
    override val isImmersionBarEnabled: Boolean
        get() = false
}

/*
 * Plays one video full screen in a loop. The source is either a Uri or the first attachment of a
 * Disclose, passed as an intent extra. Each companion start method puts exactly one of the extras,
 * "uri" or "disclose". initViews checks for "uri" first and otherwise reads "disclose". Both paths
 * register a prepared listener that starts playback and turn on repeat-all before setting the
 * source. The lifecycle callbacks restart, pause and release the player.
 */
package org.quavetor.app.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.google.android.exoplayer2.Player.REPEAT_MODE_ALL
import kotlinx.android.synthetic.main.activity_video_play_disclose.*
import org.quavetor.app.R
import org.quavetor.app.model.Disclose
import org.quavetor.lib.ui.BaseActivity
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.hasParam
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.jetbrains.anko.startActivity

/**
 * 视频播放全屏界面
 */
class VideoPlayActivity : BaseActivity(R.layout.activity_video_play_disclose) {

    companion object {
        fun start(context: Context, disclose: Disclose) {
            context.startActivity<VideoPlayActivity>("disclose" to disclose)
        }

        fun startForUri(context: Context, uri: Uri) {
            context.startActivity<VideoPlayActivity>("uri" to uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both window settings are applied before super.onCreate, because requestWindowFeature has
        // to come before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        // If both extras are present, "uri" takes priority.
        if (hasParam("uri")) {
            // The !! asserts that a present "uri" extra holds a non-null Uri.
            val intent_uri = if (intent != null && intent.hasExtra("uri")) intent.getParcelableExtra<Uri>("uri")!! else null
            // Playback begins automatically once the source is prepared, so the user does not have
            // to press play.
            video_view2.setOnPreparedListener(object : OnPreparedListener {
                override fun onPrepared() {
                    video_view2.start()
                }
            })
            video_view2.setRepeatMode(REPEAT_MODE_ALL)
            video_view2.setVideoURI(intent_uri)
        } else {
            val intent_disclose = if (intent != null && intent.hasExtra("disclose")) intent.getParcelableExtra<Disclose>("disclose")!! else null
            if (intent_disclose != null) {
                video_view2.setOnPreparedListener(object : OnPreparedListener {
                    override fun onPrepared() {
                        video_view2.start()
                    }
                })
                video_view2.setRepeatMode(REPEAT_MODE_ALL)
                // Only the first attachment's url is played. A null or empty attachment list shows
                // a toast and closes the screen.
                if (intent_disclose.attchment != null && intent_disclose.attchment.isNotEmpty()) {
                    video_view2.setVideoURI(Uri.parse(intent_disclose.attchment!![0].url))
                    return
                } else {
                    ToastUtil.showToast("获取视频播放地址失败")
                    finish()
                }
            } else {
                // Reached when neither extra was supplied, which makes initViews throw.
                throw NullPointerException()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (video_view2 != null) {
            // This runs every time the activity comes to the foreground, including right after
            // initViews.
            video_view2.restart();
        }
    }

    override fun onPause() {
        super.onPause()
        if (video_view2 != null) {
            video_view2.pause();
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (video_view2 != null) {
            // Releasing the player in onDestroy frees its resources after the screen is gone.
            video_view2.release()
        }
    }

    override val isImmersionBarEnabled: Boolean = false
}

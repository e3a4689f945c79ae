/*
 * Renders one co-host user inside a frame: a full-size QNSurfaceView and a centered name label
 * over a dark gray background. setUserTrackInfo claims the window for a user and attaches video
 * tracks to the surface. removeTrackInfo and reset free it. onTracksMuted picks between showing
 * the video and showing the name. An idle window has no userId and is GONE.
 */
package com.ixnevex.fc.android.elive.rtc.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNSurfaceView
import com.qiniu.droid.rtc.QNTrackInfo

/**
 * One user's co-host window: the video track renders to the QNSurfaceView inside it; the user name shows when video is
 * off or muted
 */
open class TrackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val surfaceView = QNSurfaceView(context)
    private val nameView = TextView(context)
    /**
     * Null means idle; only setUserTrackInfo and reset change it.
     */
    var userId: String? = null
        private set
    val trackInfoList = ArrayList<QNTrackInfo>()
    private var engine: QNRTCEngine? = null

    init {
        setBackgroundColor(Color.DKGRAY)
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        nameView.setTextColor(Color.WHITE)
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Stays hidden until a user is assigned.
        visibility = View.GONE
    }

    fun isIdle() = userId == null

    /**
     * Hands video tracks to this window to render; a track already there is not added again
     */
    fun setUserTrackInfo(engine: QNRTCEngine, userId: String, tracks: List<QNTrackInfo>) {
        this.engine = engine
        this.userId = userId
        nameView.text = userId
        // Duplicates are found by object identity here, so the same list handed over twice adds
        // nothing.
        tracks.filter { track -> trackInfoList.none { it === track } }.forEach { track ->
            trackInfoList += track
            if (track.isVideo) {
                // Only video tracks get a render target; audio tracks are kept for mute and
                // removal bookkeeping.
                engine.setRenderWindow(track, surfaceView)
            }
        }
        visibility = View.VISIBLE
        // Visibility is refreshed after every add: an audio-only user shows the name and leaves
        // the surface INVISIBLE.
        onTracksMuted()
    }

    /**
     * The window is freed once all tracks are removed
     */
    fun removeTrackInfo(tracks: List<QNTrackInfo>?) {
        // An empty list does not skip the check below, so a window with no tracks is reset.
        tracks?.forEach { track -> trackInfoList.removeAll { it.trackId == track.trackId } }
        if (trackInfoList.isEmpty()) {
            reset()
        } else {
            onTracksMuted()
        }
    }

    fun onTracksMuted() {
        val video = trackInfoList.firstOrNull { it.isVideo }
        // Only the first video track decides: with none, or with it muted, the name shows instead.
        val showVideo = video != null && !video.isMuted
        surfaceView.visibility = if (showVideo) View.VISIBLE else View.INVISIBLE
        nameView.visibility = if (showVideo) View.GONE else View.VISIBLE
    }

    fun reset() {
        // Render windows are detached before the list is cleared, since afterwards the tracks are
        // no longer reachable; with no engine yet this does nothing.
        trackInfoList.filter { it.isVideo }.forEach { engine?.setRenderWindow(it, null) }
        trackInfoList.clear()
        userId = null
        engine = null
        visibility = View.GONE
    }
}

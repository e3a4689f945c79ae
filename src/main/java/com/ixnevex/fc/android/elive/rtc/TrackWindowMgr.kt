/*
 * Places co-host users in a fixed grid of small windows and one full-screen window. The init block
 * sizes and positions every small window and wires the taps. addTrackInfo, removeTrackInfo and
 * onTrackInfoMuted route engine events to the window holding that user. Moving a user into and out
 * of full screen is done by copying its tracks, resetting the source window and handing the copy
 * to the target, so a user is only ever held by one window.
 */
package com.ixnevex.fc.android.elive.rtc

import com.ixnevex.fc.android.elive.rtc.view.FullTrackView
import com.ixnevex.fc.android.elive.rtc.view.TrackView
import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNTrackInfo

/**
 * Assignment of the co-host windows: each user takes one small window (3-column grid, 1/3 of the screen width, height
 * to width 4:3), the local user the first; tapping a small window shows that user in the full-screen window, tapping
 * the full-screen window goes back to the small one
 */
class TrackWindowMgr(
    private val localUserId: String,
    screenWidth: Int,
    screenHeight: Int,
    density: Float,
    private val engine: QNRTCEngine,
    private val fullTrackView: FullTrackView,
    private val trackViews: List<TrackView>
) {

    init {
        val width = screenWidth / 3
        // Height is 4/3 of the width, capped at a third of the screen: width 1080 and height 1920
        // give 360 by min(480, 640) = 480.
        val height = minOf(width * 4 / 3, screenHeight / 3)
        // The grid starts 48 dp down; with density 3 that is 144 px.
        val top = (48 * density).toInt()
        trackViews.forEachIndexed { i, view ->
            view.layoutParams = view.layoutParams?.apply {
                this.width = width
                this.height = height
            }
            // Columns come from i % 3 and rows from i / 3: window 4 sits at x 360, y 144 + 480 in
            // the example above.
            view.translationX = (i % 3 * width).toFloat()
            view.translationY = (top + i / 3 * height).toFloat()
            view.setOnClickListener { showFullScreen(view) }
        }
        fullTrackView.setOnClickListener { exitFullScreen() }
    }

    /**
     * Small windows are searched first; the full-screen window matches only a non-null id.
     */
    private fun windowOf(userId: String?): TrackView? =
        trackViews.firstOrNull { it.userId == userId } ?: fullTrackView.takeIf { it.userId == userId && userId != null }

    /**
     * The local user always takes the first window, a remote user the first free one; when all are taken it is not
     * shown
     */
    fun addTrackInfo(userId: String, trackInfoList: List<QNTrackInfo>) {
        val window = windowOf(userId)
            ?: if (userId == localUserId) trackViews.firstOrNull() else trackViews.drop(1).firstOrNull { it.isIdle() }
        window?.setUserTrackInfo(engine, userId, trackInfoList)
    }

    fun removeTrackInfo(userId: String?, trackInfoList: List<QNTrackInfo>?) {
        val window = windowOf(userId) ?: return
        window.removeTrackInfo(trackInfoList)
        // Once the full-screen user has no tracks left, leaving full screen hides the now idle
        // window.
        if (window === fullTrackView && window.isIdle()) {
            exitFullScreen()
        }
    }

    fun onTrackInfoMuted(userId: String?) {
        windowOf(userId)?.onTracksMuted()
    }

    private fun showFullScreen(view: TrackView) {
        val userId = view.userId ?: return
        // Any user already in full screen goes back to a small window first, so full screen holds
        // only one user.
        exitFullScreen()
        // Copied before reset because reset clears trackInfoList and detaches the render target;
        // the full window then reattaches the video.
        val tracks = ArrayList(view.trackInfoList)
        view.reset()
        fullTrackView.setUserTrackInfo(engine, userId, tracks)
    }

    private fun exitFullScreen() {
        val userId = fullTrackView.userId ?: return
        val tracks = ArrayList(fullTrackView.trackInfoList)
        fullTrackView.reset()
        // Goes through addTrackInfo, so the user lands in the first free window (the first one for
        // the local user), not necessarily the one left.
        addTrackInfo(userId, tracks)
    }

    /**
     * Resetting detaches every video track from its surface.
     */
    fun destroy() {
        fullTrackView.reset()
        trackViews.forEach { it.reset() }
    }
}

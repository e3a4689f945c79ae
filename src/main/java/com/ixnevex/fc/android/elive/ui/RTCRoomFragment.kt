/*
 * Runs a real-time co-streaming room inside a fragment on the Qiniu RTC engine. The room token
 * comes from the arguments, and the engine is built when the view is created. Capture runs while
 * the fragment is resumed, and the engine joins the room until the first CONNECTED. The fragment
 * listens to the engine. Join, leave and publish callbacks update a merge-option record.
 * Subscribe, unpublish and mute callbacks drive a track window manager that lays tracks over nine
 * small views and one full-screen view. The local audio and camera tracks exist before joining and
 * are published on the first CONNECTED. When the remote user tagged master leaves, or this user is
 * kicked out, the activity is asked to exit the room.
 */
package com.ixnevex.fc.android.elive.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.qiniu.droid.rtc.QNCustomMessage
import com.qiniu.droid.rtc.QNRTCEngine
import com.qiniu.droid.rtc.QNRTCEngineEventListener
import com.qiniu.droid.rtc.QNRoomState
import com.qiniu.droid.rtc.QNSourceType
import com.qiniu.droid.rtc.QNStatisticsReport
import com.qiniu.droid.rtc.QNTrackInfo
import com.qiniu.droid.rtc.QNTrackKind
import com.qiniu.droid.rtc.model.QNAudioDevice
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.rtc.RTCUtils
import com.ixnevex.fc.android.elive.rtc.TrackWindowMgr
import com.ixnevex.fc.android.elive.rtc.model.RTCRoomUsersMergeOption
import com.ixnevex.fc.android.elive.rtc.view.FullTrackView
import com.ixnevex.fc.android.elive.rtc.view.TrackView
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.TMUser
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

class RTCRoomFragment : BaseLiveFragment(), QNRTCEngineEventListener {

    /**
     * Assigned in onViewCreated. Every lifecycle method and callback after that point uses it
     * without a check.
     */
    private lateinit var mEngine: QNRTCEngine
    private lateinit var mTrackWindowMgr: TrackWindowMgr
    private var mRoomToken: String? = null       // 进行房间验证的Token

    /**
     * Gates joinRoom in onResume and the one-time publish on CONNECTED. It is cleared in
     * onDestroyView together with the engine, so an engine built for a new view joins again.
     */
    private var mIsJoinedRoom = false            // 房间连接状态
    private val mTag = RTCRoomFragment::class.java.name
    /**
     * Holds exactly two master tracks, audio then camera, rebuilt for each engine. The same list
     * goes to publishTracks and to the merge record, and a copy of it goes to the window manager.
     */
    private val mLocalTrackList = ArrayList<QNTrackInfo>()
    /**
     * Set by onRemoteUserJoined when userData equals MASTER, and compared in onRemoteUserLeft.
     */
    private var mMasterId: String? = null        // 主播userId
    private val mRoomUsersMergeOption = RTCRoomUsersMergeOption()
    private var mUser: TMUser? = null

    companion object {

        // userData 为 master 的远端用户即主播
        const val MASTER = "master"

        /**
         * The "room_token" key must match the key read back in onViewCreated.
         */
        fun newInstance(roomToken: String): Fragment {
            val fragment = RTCRoomFragment()
            fragment.arguments = Bundle().apply {
                putString("room_token", roomToken)
            }
            return fragment
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.elive_fragment_rtc_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 创建七牛rtc引擎
        mRoomToken = arguments?.getString("room_token")
        // The engine has to exist before initTrackWindowManager, which builds the local tracks
        // from it and hands it to the window manager.
        mEngine = RTCUtils.createQNRTCEngine(view.context.applicationContext, this)
        // 初始化窗口管理器，主要用于管理当前房间内的track窗口
        this.initTrackWindowManager(getUserId())
        // A tap on the room background is reported to the click tracker. It then calls showAll
        // only when the activity implements LiveRoomInterface.
        view.setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            (activity as? LiveRoomInterface)?.showAll()
        }
    }

    /**
     * 创建本地音视频 track，并把它们添加到当前用户的窗口上
     */
    private fun initTrackWindowManager(userId: String) {
        // Clearing first keeps a recreated view from keeping tracks built by an earlier, destroyed
        // engine.
        mLocalTrackList.clear()
        mLocalTrackList += mEngine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO).setMaster(true).create()
        mLocalTrackList += mEngine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.VIDEO_CAMERA).setMaster(true).create()

        val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // getRealMetrics reports the full display size, including system bar areas, so the windows
        // are sized against the whole screen.
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        // These are the nine window slots in layout order, a to i. The manager receives them
        // together with a separate full-screen view.
        val viewList = arrayListOf(
                requireView().findViewById<TrackView>(R.id.track_window_a),
                requireView().findViewById<TrackView>(R.id.track_window_b),
                requireView().findViewById<TrackView>(R.id.track_window_c),
                requireView().findViewById<TrackView>(R.id.track_window_d),
                requireView().findViewById<TrackView>(R.id.track_window_e),
                requireView().findViewById<TrackView>(R.id.track_window_f),
                requireView().findViewById<TrackView>(R.id.track_window_g),
                requireView().findViewById<TrackView>(R.id.track_window_h),
                requireView().findViewById<TrackView>(R.id.track_window_i)
        )



        mTrackWindowMgr = TrackWindowMgr(userId, screenWidth, screenHeight,
                displayMetrics.density, mEngine,
                requireView().findViewById<FullTrackView>(R.id.user_track_view_full_screen),
                viewList)

        // Registers the local tracks under this user's own id, so the local preview has a window
        // before any remote user appears.
        mTrackWindowMgr.addTrackInfo(userId, ArrayList<QNTrackInfo>(mLocalTrackList))
    }

    override fun onResume() {
        super.onResume()
        // Capture restarts on every resume. joinRoom is skipped only once CONNECTED has set
        // mIsJoinedRoom.
        mEngine.startCapture()
        if (!mIsJoinedRoom) {
            mEngine.joinRoom(mRoomToken)
        }
    }

    override fun onPause() {
        mEngine.stopCapture()
        super.onPause()
    }


    override fun onDestroyView() {
        mTrackWindowMgr.destroy()
        mEngine.destroy()
        // A later onViewCreated creates a fresh engine, so the join state must start over.
        mIsJoinedRoom = false
        super.onDestroyView()
    }

    override fun onRoomStateChanged(state: QNRoomState?) {

        this.logD("onRoomStateChanged:" + state?.name)

        // A null state is only logged.
        if (state == null) {
            return
        }

        when (state) {
            QNRoomState.CONNECTED -> {
                // CONNECTED can arrive again after a reconnect; the flag makes publishing and the
                // local join record happen once per engine.
                if (!mIsJoinedRoom) {
                    mIsJoinedRoom = true
                    mEngine.publishTracks(mLocalTrackList)
                    mRoomUsersMergeOption.onUserJoined(getUserId(), "")
                }
            }
            else -> {
            }
        }
    }

    override fun onRoomLeft() {
        this.logD("onRoomLeft")
    }

    override fun onRemoteUserJoined(remoteUserId: String?, userData: String?) {
        this.logD("onRemoteUserJoined:remoteUserId = $remoteUserId ,userData = $userData")
        mRoomUsersMergeOption.onUserJoined(remoteUserId, userData)
        // An exact match on "master" marks the host. A later user joining with the same tag
        // replaces mMasterId.
        if (userData == MASTER) {
            mMasterId = remoteUserId
        }
    }

    override fun onRemoteUserReconnecting(remoteUserId: String?) {
        this.logD("远端用户: $remoteUserId 重连中")
    }

    override fun onRemoteUserReconnected(remoteUserId: String?) {
        this.logD("远端用户: $remoteUserId 重连成功")
    }

    override fun onRemoteUserLeft(remoteUserId: String?) {
        this.logD("onRemoteUserLeft:remoteUserId = $remoteUserId")
        mRoomUsersMergeOption.onUserLeft(remoteUserId)

        if (remoteUserId != null) {
            // Only the host leaving ends the session. Any other departure just updates the merge
            // record.
            if (mMasterId == remoteUserId) {
                Toast.makeText(activity as Context, "连麦结束", Toast.LENGTH_SHORT).show()
                (activity as? LiveRoomInterface)?.exitRtcRoom()
            }
        }


    }

    override fun onLocalPublished(trackInfoList: List<QNTrackInfo>?) {
        this.logD("onLocalPublished")
        // Records mLocalTrackList rather than the callback's list, so the record holds the same
        // objects given to publishTracks.
        mRoomUsersMergeOption.onTracksPublished(getUserId(), mLocalTrackList)
    }

    override fun onRemotePublished(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        this.logD("onRemotePublished:remoteUserId = $remoteUserId")
        mRoomUsersMergeOption.onTracksPublished(remoteUserId, trackInfoList)
    }

    override fun onRemoteUnpublished(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        this.logD("onRemoteUnpublished:remoteUserId = $remoteUserId")
        // The departed tracks are dropped from both the merge record and the windows.
        mRoomUsersMergeOption.onTracksUnPublished(remoteUserId, trackInfoList)
        mTrackWindowMgr.removeTrackInfo(remoteUserId, trackInfoList)
    }

    override fun onRemoteUserMuted(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        this.logD("onRemoteUserMuted:remoteUserId = $remoteUserId")
        // Only the user id reaches the window manager; the muted track list is not passed on.
        mTrackWindowMgr.onTrackInfoMuted(remoteUserId)
    }

    override fun onSubscribed(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        this.logD("onSubscribed:remoteUserId = $remoteUserId")
        // Remote tracks get a window only after subscription, not on publish. A null user id is
        // skipped, and the track list is expected to be non-null.
        if (remoteUserId != null) {
            mTrackWindowMgr.addTrackInfo(remoteUserId, trackInfoList!!)
        }
    }

    override fun onSubscribedProfileChanged(remoteUserId: String?, trackInfoList: List<QNTrackInfo>?) {
        this.logD("onSubscribedProfileChanged:remoteUserId = $remoteUserId")
    }

    /**
     * Kick-out exits through the same activity call as the host leaving.
     */
    override fun onKickedOut(userId: String?) {
        this.logD("onKickedOut:userId = $userId")
        Toast.makeText(activity as Context, "您被踢出房间", Toast.LENGTH_SHORT).show()
        (activity as? LiveRoomInterface)?.exitRtcRoom()
    }

    override fun onStatisticsUpdated(report: QNStatisticsReport?) {

    }

    override fun onRemoteStatisticsUpdated(reports: MutableList<QNStatisticsReport>?) {
        reports?.forEach {
            // A VIDEO track reports the video loss rate, and any other kind reports the audio
            // rate. For example, a report of kind AUDIO with audioPacketLostRate 3 logs "lostRate
            // 3".
            val lostRate: Int =
                    when {
                        it.trackKind === QNTrackKind.VIDEO -> it.videoPacketLostRate
                        else -> it.audioPacketLostRate
                    }

            val statisticsLog: String = "remote user ${it.userId} rtt ${it.rtt} grade ${it.networkGrade} track ${it.trackId} kind ${it.trackKind.name} lostRate $lostRate"
            this.logD(statisticsLog)
        }
    }

    override fun onAudioRouteChanged(routing: QNAudioDevice?) {
        this.logD("onAudioRouteChanged: ${routing?.name}")
    }

    override fun onCreateMergeJobSuccess(mergeJobId: String?) {
        this.logD("合流任务 $mergeJobId 创建成功！")
    }

    override fun onCreateForwardJobSuccess(forwardJobId: String?) {
        this.logD("单路转推任务 $forwardJobId 创建成功！")
    }

    override fun onError(errorCode: Int, description: String?) {
        // Errors are only logged. The join flag and the windows stay as they are.
        Log.e(mTag, "errorCode $errorCode description $description")
    }

    override fun onMessageReceived(message: QNCustomMessage?) {
        this.logD("onMessageReceived : ${message?.content}")
    }

    private fun logD(msg: String) {
        Log.d(mTag, msg)
    }

    private fun getUser(): TMUser? {
        // A cached user is reused only when member_id is non-zero. A guest with id 0 is re-read
        // from shared preferences on every call and renamed "游客".
        if (mUser != null && mUser?.member_id != 0) {
            return mUser
        }
        mUser = TMSharedPUtil.getTMUser(context)
        if (mUser != null && mUser?.member_id == 0) {
            mUser?.member_name = "游客"
        }

        return mUser
    }

    private fun getUserId(): String {
        val user = getUser()
        // Turns member_id into text, so member 1024 gives "1024" and a guest gives "0". With no
        // stored user the id is empty, and that empty id then names the local window and the local
        // merge record entry.
        return if (user != null) {
            "${user.member_id}"
        } else {
            ""
        }
    }
}

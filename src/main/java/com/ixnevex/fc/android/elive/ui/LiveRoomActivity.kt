/*
 * Opens one live room from the live_id, plate_id and theme_id extras, loads its details, then
 * starts playback and builds the swipe pages. As LiveRoomInterface it is the hub that fragments
 * call back into: switching streams, entering and leaving co-hosting, opening panels and the
 * recommendation drawer, and showing or hiding the pager. Every request is kept in mDisposable and
 * cleared in onDestroy. Most callbacks use roomDetails, so they act only after the details have
 * loaded.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.LiveRoom
import com.ixnevex.fc.android.elive.pojo.LiveStream
import com.ixnevex.fc.android.elive.pojo.RoomDetails
import com.ixnevex.fc.android.elive.view.DrawerLayout
import com.ixnevex.fc.android.elive.view.MyViewPager
import com.pelnelix.ventures.devkit.TmDevkit

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * Live room: plays the live stream, with the interaction layer (LiveMainFragment) over it and the
 * introduction/image-text page (LiveInfoFragment) that swipes in from the left; the right drawer holds recommended live
 * rooms of the same plate; panels such as the goods list lie on top, the co-host windows above the player
 */
class LiveRoomActivity : AppCompatActivity(), LiveRoomInterface {

    companion object {
        /**
         * Values compared with navType in navList; haveNav also requires status 1.
         */
        private const val NAV_INTRO = 1
        private const val NAV_IMG_TXT = 2
        private const val NAV_RECOMMEND = 3

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, liveId: Long, plateId: Long = 0, themeId: Long = 0) {
            val intent = Intent(context, LiveRoomActivity::class.java)
            intent.putExtra("live_id", liveId)
            intent.putExtra("plate_id", plateId)
            intent.putExtra("theme_id", themeId)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Null until the details load, so callbacks made earlier see no navs and no URL.
     */
    override var roomDetails: RoomDetails? = null
        private set

    private var mLiveId = 0L
    private var mPlateId = 0L
    private var mThemeId = 0L
    private var mLiveStream: LiveStream? = null
    private var mMainFragment: LiveMainFragment? = null
    private var mInfoFragment: LiveInfoFragment? = null
    private var mRtcFragment: Fragment? = null
    private val mDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.elive_activity_live_room)
        // Runs before the first SaasApi.service access, which reads the address TmDevkit sets.
        TmDevkit.init(this)
        mLiveId = intent.getLongExtra("live_id", 0)
        mPlateId = intent.getLongExtra("plate_id", 0)
        mThemeId = intent.getLongExtra("theme_id", 0)
        // Tapping the content brings the pager back after hideAll.
        findViewById<View>(R.id.content).setOnClickListener { showAll() }
        mDisposable.add(SaasApi.service.getRoomDetails(mLiveId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A reply without data is treated as a room that does not exist; a network or
                // parse error also closes the screen.
                val details = it.data
                if (details == null) {
                    Toast.makeText(this, "直播间不存在", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    setRoom(details)
                }
            }, {
                it.printStackTrace()
                Toast.makeText(this, "加载直播间失败", Toast.LENGTH_SHORT).show()
                finish()
            }))
    }

    private fun setRoom(details: RoomDetails) {
        roomDetails = details
        // The first camera position is the default; a missing list leaves it null.
        mLiveStream = details.liveStreamList?.firstOrNull()
        backPlayUrl()
        val pages = ArrayList<Fragment>()
        mMainFragment = LiveMainFragment.newInstance(mLiveId).also { pages.add(it) }
        // The info page is added only when intro or image-text is enabled. The intro text comes
        // from the NAV_INTRO entry whatever its status, and is null without one.
        if (haveIntroFunction() || haveImgTxtFunction()) {
            val intro = details.navList?.firstOrNull { it.navType == NAV_INTRO }?.navDesc
            mInfoFragment = LiveInfoFragment.newInstance(mLiveId, intro).also { pages.add(it) }
        }
        // The main page is always index 0, the info page index 1 when present.
        findViewById<MyViewPager>(R.id.view_pager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = pages[position]

            override fun getCount() = pages.size
        }
    }

    /**
     * == true turns a missing roomDetails or navList into false.
     */
    private fun haveNav(type: Int) = roomDetails?.navList?.any { it.navType == type && it.status == 1 } == true

    /**
     * Replay uses the replay address, an upcoming live the trailer address, a live one the selected camera position's
     * stream
     */
    private fun roomUrl(): String? {
        val details = roomDetails ?: return null
        // Status 1 gives perviewUrl and status 3 the stream's playbackUrl, falling back to the
        // room's. Any other status uses the HLS address, or the RTMP one when HLS is null or
        // empty.
        return when (details.status) {
            1 -> details.perviewUrl
            3 -> mLiveStream?.playbackUrl ?: details.playbackUrl
            else -> mLiveStream?.stream?.pullHls?.takeIf { it.isNotEmpty() } ?: mLiveStream?.stream?.pullRtmp
        }
    }

    private fun play(url: String?) {
        // A null or empty address leaves the current playback running.
        if (TextUtils.isEmpty(url)) {
            return
        }
        val videoView = findViewById<VideoView>(R.id.video_view)
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    override fun enterRtcRoom(roomToken: String) {
        // commitAllowingStateLoss lets the add happen even after the state is saved, though it is
        // not restored with that state.
        val fragment = RTCRoomFragment.newInstance(roomToken)
        mRtcFragment = fragment
        supportFragmentManager.beginTransaction().add(R.id.rtc_container, fragment).commitAllowingStateLoss()
    }

    override fun exitRtcRoom() {
        // The main fragment is told only after the co-host fragment is removed.
        mRtcFragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        mRtcFragment = null
        mMainFragment?.onExitRTCRoomComplete()
    }

    override fun switchCameraPosition(liveStream: LiveStream?) {
        // A null stream gives no address for a live room, so play returns and the old stream keeps
        // playing.
        mLiveStream = liveStream
        backPlayUrl()
    }

    override fun switchExplanation(url: String?) {
        // backPlayUrl is the way back to the room's own stream afterwards.
        play(url)
        mMainFragment?.switchExplanation()
    }

    override fun hideAll() {
        findViewById<View>(R.id.view_pager).visibility = View.GONE
    }

    override fun showAll() {
        findViewById<View>(R.id.view_pager).visibility = View.VISIBLE
    }

    override fun startFragment(fragment: Fragment) {
        // Added to the back stack, so Back pops the panel.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment)
            .addToBackStack(null).commitAllowingStateLoss()
    }

    override fun onBuyNow() {
        mMainFragment?.onBuyNow()
    }

    override fun backPlayUrl() {
        play(roomUrl())
    }

    /**
     * Opens the recommendation drawer listing other live rooms of the same plate and topic; tapping one enters it
     */
    override fun openDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout).open()
        // A new adapter and request are made on every open.
        val adapter = object : BaseEasyAdapter<LiveRoom>(R.layout.elive_item_recommend) {
            override fun convert(helper: HelperHolder<LiveRoom>, position: Int, data: LiveRoom) {
                helper.getView<TextView>(R.id.tv_name).text = data.name
                Glide.with(helper.itemView).load(data.liveCover).into(helper.getView<ImageView>(R.id.iv_cover))
            }
        }
        adapter.setOnItemClickListener { _, room, _ ->
            start(this, room.id ?: 0, mPlateId, mThemeId)
            finish()
        }
        val list = findViewById<RecyclerView>(R.id.recommend_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Loads only the first 20 rooms and drops the current one from them.
        mDisposable.add(SaasApi.service.getRoomList(mPlateId, mThemeId, 1, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Null data leaves the list empty.
                it.data?.data?.filter { room -> room.id != mLiveId }?.let { rooms ->
                    adapter.resetData(rooms)
                    adapter.notifyDataSetChanged()
                }
            }, { it.printStackTrace() }))
    }

    override fun haveIntroFunction() = haveNav(NAV_INTRO)

    override fun haveImgTxtFunction() = haveNav(NAV_IMG_TXT)

    override fun haveRecommendFunction() = haveNav(NAV_RECOMMEND)

    /**
     * Called by the WebSocket thread when the image-text changes
     */
    override fun refreshImgTxt() {
        // Posted to the main thread because the caller is not on it; with no info page this does
        // nothing.
        runOnUiThread { mInfoFragment?.refreshImgTxt() }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer takes the first Back press.
        if (drawer.isOpen) {
            drawer.close()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Clearing disposes in-flight requests so their callbacks never reach a destroyed
        // activity; playback is stopped before teardown.
        mDisposable.clear()
        findViewById<VideoView>(R.id.video_view).stopPlayback()
        super.onDestroy()
    }
}

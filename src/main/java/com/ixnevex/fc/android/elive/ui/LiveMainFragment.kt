/*
 * The fragment runs the overlay of a live room: header info taken from the hosting activity's room
 * details, a comment list, a viewer avatar strip, floating goods, heart animations and voice chat
 * requests. onViewCreated wires the adapters and listeners, onActivityCreated fills the header and
 * loads goods, and a message posted two seconds later loads comments and opens two WsClient
 * connections. The looping tasks (hearts, online count, online heartbeat, recommended goods) and
 * the voice chat answer timeout all go through mHandler, and onDestroyView drops every pending
 * message. The first socket carries chat, greetings, likes, purchases and voice chat replies. The
 * second reports image-text and goods changes, and mRtcStatus gates the bottom control panel while
 * a voice chat is pending or active.
 */
package com.ixnevex.fc.android.elive.ui

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixnevex.fc.android.elive.ELiveConstant
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.CameraPositionAdapter
import com.ixnevex.fc.android.elive.adapter.UserAdapter
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.AddGoods
import com.ixnevex.fc.android.elive.pojo.BuyPojo
import com.ixnevex.fc.android.elive.pojo.Comment
import com.ixnevex.fc.android.elive.pojo.CommentRes
import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveStream
import com.ixnevex.fc.android.elive.pojo.MsgGreet
import com.ixnevex.fc.android.elive.pojo.OnlineCount
import com.ixnevex.fc.android.elive.pojo.Page
import com.ixnevex.fc.android.elive.pojo.TResp
import com.ixnevex.fc.android.elive.pojo.WsAction
import com.ixnevex.fc.android.elive.pojo.WsCustomPojo
import com.ixnevex.fc.android.elive.rtc.RTCRoomStatus
import com.ixnevex.fc.android.elive.utils.LogUtils
import com.ixnevex.fc.android.elive.utils.Utils
import com.ixnevex.fc.android.elive.view.BuyView
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import com.ixnevex.fc.android.elive.view.FloatingGoods
import com.ixnevex.fc.android.elive.view.InnerRecyclerView
import com.ixnevex.fc.android.elive.view.MyBubbleView
import com.ixnevex.fc.android.elive.view.TopGradualEffectDecoration
import com.ixnevex.fc.android.elive.view.WelcomeView
import com.ixnevex.fc.android.elive.viewbinder.AdminCommentBinder
import com.ixnevex.fc.android.elive.viewbinder.CommentBinder
import com.ixnevex.fc.android.elive.viewbinder.MsgGreetBinder
import com.ixnevex.fc.android.elive.ws.WsClient
import com.pelnelix.ventures.GlideApp
import com.pelnelix.ventures.bean.TMUser
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.devkit.utils.UUIDUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.utils.SizeUtils
import me.bravanex.android.devkit.utils.StatusBarHelper
import me.bravanex.android.views.toast.XToast

/**
 * Each network subscription below is added to mDisposable, which is declared outside this class
 * and is therefore taken from BaseLiveFragment.
 */
class LiveMainFragment : BaseLiveFragment() {
    companion object {
        private const val TAG = "LiveMainFragment"
        /**
         * Message codes handled by mHandler. Hearts, online count, online heartbeat and
         * recommended goods re-post their own code to form repeating loops, while delayed init and
         * answer timeout fire once per posting.
         */
        private const val WHAT_SHOW_HEART = 1
        private const val WHAT_DELAY_INIT = 2
        private const val WHAT_SHOW_RECOMMEND = 3
        private const val WHAT_REQUEST_ONLINE = 4
        private const val WHAT_REQUEST_ONLINE_HEART = 5
        private const val WHAT_ANSWER_TIMEOUT = 6
        /**
         * Delays in milliseconds: 800 ms between automatic hearts, 2 s before comments and sockets
         * start, 5 s per recommended item, 60 s between count polls and heartbeats, and 40 s to
         * wait for the host's voice chat answer.
         */
        private const val DELAY_HEART_TIME = 800L
        private const val DELAY_INIT_TIME = 2000L
        private const val DELAY_SHOW_RECOMMEND_TIME = 5000L
        private const val DELAY_REQUEST_TIME = 60 * 1000L
        private const val DELAY_ONLINE_HEART = 60 * 1000L
        private const val DELAY_ANSWER_TIMEOUT = 40 * 1000L

        @JvmStatic
        fun newInstance(roomId: Long): LiveMainFragment {
            val fragment = LiveMainFragment()
            val bundle = Bundle()
            bundle.putLong("room_id", roomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Cache behind the user getter. It is refilled from shared preferences while it is null or
     * holds member_id 0.
     */
    private var mUser: TMUser? = null

    /**
     * The comment list adapter. Its items hold MsgGreet and Comment objects and are cast to Items
     * wherever rows are added or removed.
     */
    private val mAdapter by lazy { MultiTypeAdapter(Items()) }

    private val mUserAdapter by lazy { UserAdapter() }

    private var mRoomId: Long = 0

    /**
     * The camera stream marked selected in the position list. Clicks compare against it by
     * equality, so tapping the current stream changes nothing.
     */
    private var mSelectedLiveStream: LiveStream? = null

    /**
     * Bottom edge of the visible window frame from the previous global layout pass. It is 0 until
     * the first pass, which only records it.
     */
    private var mGlobalBottom = 0

    /**
     * Socket used for comments, greetings, likes, purchases and voice chat messages. It is lazily
     * created and connected in initWs.
     */
    private val mWsClient by lazy { WsClient() }

    /**
     * Second socket to the same URL, used only for image-text and goods action broadcasts.
     */
    private val mImgWsClient by lazy { WsClient() }

    /**
     * Request id for the online heartbeat. It is fetched once, and heartOnLine fetches it again
     * whenever it is still null or empty.
     */
    private var mHeartRequestId: String? = null

    private val mGson by lazy { Gson() }

    /**
     * The single scheduler for this fragment. Every branch returns true, so each message counts as
     * handled, including unknown codes.
     */
    private val mHandler = Handler { message ->
        when (message.what) {
            WHAT_SHOW_HEART -> {
                // Automatic hearts pass animation type 1, while a tap on the gift button passes 2.
                // delayShowHeart then keeps the loop going every 800 ms.
                requireView().findViewById<MyBubbleView>(R.id.gift_view)
                    .startAnimation(
                        requireView().findViewById<MyBubbleView>(R.id.gift_view).width,
                        requireView().findViewById<MyBubbleView>(R.id.gift_view).height,
                        1
                    )
                delayShowHeart()
                true
            }
            WHAT_DELAY_INIT -> {
                // Comments are loaded before the sockets connect, so history rows land ahead of
                // live ones that arrive afterwards.
                loadComment()
                initWs()
                true
            }
            WHAT_REQUEST_ONLINE -> {
                getOnlineCount()
                true
            }
            WHAT_SHOW_RECOMMEND -> {
                // Rotation pops the head of the queue every 5 s and hides the floating goods once
                // the queue is empty, which also ends the loop. With three queued items, they show
                // at 0 s, 5 s and 10 s, and all is hidden at 15 s.
                if (mRecommendGoods.isNotEmpty()) {
                    val goods = mRecommendGoods.removeAt(0)
                    val floatingGoods =
                        requireView().findViewById<FloatingGoods>(R.id.floating_goods)
                    floatingGoods.setRecommendGoods(goods)
                    showNextRecommendGoods()
                } else {
                    requireView().findViewById<FloatingGoods>(R.id.floating_goods).hideAll()
                }
                true
            }
            WHAT_REQUEST_ONLINE_HEART -> {
                heartOnLine()
                true
            }
            WHAT_ANSWER_TIMEOUT -> {
                // No accept, busy or refuse reply arrived within 40 s. The status returns to IDLE,
                // the waiting tip is hidden and a refusal toast is shown.
                mRtcStatus = RTCRoomStatus.IDLE
                val view = requireView().findViewById<TextView>(R.id.tv_top_tips)
                view.visibility = View.GONE
                XToast.info(activity, "主播拒绝连麦")
                true
            }
            else -> true
        }
    }

    /**
     * Ensures the "welcome" message is sent only on the first bind_done. sendCustomMsg clears it
     * once sent.
     */
    private var mNeedWelcome = true

    /**
     * mGoodsList holds every goods item and is used for id lookups. mRecommendGoods is the queue
     * drained by the rotation and is also modified from the image socket handler, hence the
     * copy-on-write list.
     */
    private val mGoodsList = ArrayList<LiveGoods>()
    private val mRecommendGoods = CopyOnWriteArrayList<LiveGoods>()

    /**
     * Voice chat state. applyForRtc sets WAIT_ACCEPT, a valid token sets ACCEPTED, and timeouts,
     * refusals, busy replies, failures and exit reset it to IDLE.
     */
    internal var mRtcStatus = RTCRoomStatus.IDLE

    private fun showNextRecommendGoods() {
        // Schedules the next rotation step. Callers that restart the rotation remove pending steps
        // first so only one loop runs.
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_RECOMMEND, DELAY_SHOW_RECOMMEND_TIME)
    }

    internal fun applyForRtc() {
        // Status is set before the request goes out so the bottom control stays locked while
        // waiting. The timeout is armed last and cancelled by any voice chat reply.
        mRtcStatus = RTCRoomStatus.WAIT_ACCEPT
        showTips("等待主播接受...")
        sendCustomMsg("startVoiceChat")
        mHandler.sendEmptyMessageDelayed(WHAT_ANSWER_TIMEOUT, DELAY_ANSWER_TIMEOUT)
    }

    private fun showTips(tips: String) {
        // Shared by the waiting, accepted and reply flows. Every caller hides the same tip view
        // later.
        val view = requireView().findViewById<TextView>(R.id.tv_top_tips)
        view.visibility = View.VISIBLE
        view.text = tips
    }

    /**
     * 退出RTC组件回调
     */
    fun onExitRTCRoomComplete() {
        // Called when the RTC component has left the room. It unlocks the bottom control and
        // restores the apply label on the voice chat button.
        mRtcStatus = RTCRoomStatus.IDLE
        requireView().findViewById<TextView>(R.id.tv_rtc_room).setText(R.string.elive_apply_for_rtc)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.elive_fragment_live_main, container, false)
    }

    /**
     * setRoomInfo and getGoods both read the activity's room details, so these steps run once the
     * activity exists. getGoods does nothing when goods are not enabled for the room.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mRoomId = arguments?.getLong("room_id") ?: 0
        setRoomInfo()
        getGoods(mRoomId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the top-right cluster and the tip banner below the status bar.
        StatusBarHelper.offsetViews(
            requireView().findViewById<LinearLayout>(R.id.top_right),
            requireView().findViewById<TextView>(R.id.tv_top_tips)
        )
        initMessageAdapter()
        initUserAdapter()
        initGift()

        requireView().findViewById<TextView>(R.id.tv_recommend_more).setOnClickListener {
            (activity as? LiveRoomActivity)?.openDrawer()
        }

        requireView().findViewById<ImageView>(R.id.imv_goods).setOnClickListener {
            (activity as? LiveRoomActivity)?.startFragment(LiveGoodsFragment.newInstance(mRoomId))
        }

        // The layout listener watches for the soft keyboard and moves the input bar. It is removed
        // again in onDestroyView.
        val layout = requireView().findViewById<FrameLayout>(R.id.root_view)
        layout.viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener)

        // Opens the camera position panel. setBottomControl refuses while a voice chat is pending
        // or active.
        requireView().findViewById<ImageView>(R.id.imv_setting).setOnClickListener {
            setBottomControl(true)
        }

        requireView().findViewById<TextView>(R.id.tv_input).setOnClickListener {
            showInput()
        }

        // The transparent area around the input bar hides the keyboard, and the layout listener
        // then hides the bar.
        requireView().findViewById<View>(R.id.input_outside).setOnClickListener {
            closeInput(it.context)
        }

        // Sends the current text of the input field. sendComment rejects empty text and clears the
        // field only after the server accepts it.
        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener {
            sendComment(requireView().findViewById<EditText>(R.id.et_input).text.toString())
        }

        // Undoes switchExplanation: the activity returns to the live stream, the back button is
        // hidden and the comment entry shows again.
        requireView().findViewById<TextView>(R.id.tv_back_live).setOnClickListener {
            (activity as? LiveRoomInterface)?.backPlayUrl()
            requireView().findViewById<TextView>(R.id.tv_back_live).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_input).visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.onBackPressed()
        }

        // The voice chat button's handling lives in RtcButtonClickListener, which receives this
        // fragment.
        requireView().findViewById<TextView>(R.id.tv_rtc_room).setOnClickListener(RtcButtonClickListener(this))

        // A buy tap on the floating goods only broadcasts a purchase notice through the chat
        // socket (see onBuyNow).
        requireView().findViewById<FloatingGoods>(R.id.floating_goods).setBuyNowListener {
            onBuyNow()
        }

        // A local burst uses animation type 2, and the "like" message lets the like handler in
        // handleWsMessage increment the shown like count.
        requireView().findViewById<ImageView>(R.id.imv_gift).setOnClickListener {
            requireView().findViewById<MyBubbleView>(R.id.gift_view).startAnimation(
                requireView().findViewById<MyBubbleView>(R.id.gift_view).width,
                requireView().findViewById<MyBubbleView>(R.id.gift_view).height,
                2
            )
            sendCustomMsg("like")
        }

        // The empty listener makes the menu consume taps, so they do not fall through to
        // root_view, whose listener hides everything.
        requireView().findViewById<LinearLayout>(R.id.bottom_menu).setOnClickListener { }

        // A tap anywhere on the panel's overlay closes the panel and restores the bottom menu.
        requireView().findViewById<FrameLayout>(R.id.bottom_control).setOnClickListener {
            setBottomControl(false)
        }

        // Sharing does nothing when the activity gives no room details.
        requireView().findViewById<ImageView>(R.id.imv_share).setOnClickListener {
            val roomDetails = (activity as? LiveRoomInterface)?.roomDetails
                    ?: return@setOnClickListener

            Utils.share(
                context, roomDetails.name, roomDetails.subtitle, roomDetails.liveCover, roomDetails.shareUrl
            )
        }

        requireView().findViewById<FrameLayout>(R.id.root_view).setOnClickListener {
            (activity as? LiveRoomInterface)?.hideAll()
        }
    }

    /**
     * Loads ten heart drawables that the bubble view draws. Items are 30 dp square, 70 dp above
     * the bottom, with an animation delay of 100. The loop's first heart is scheduled here.
     */
    private fun initGift() {
        val list = ArrayList<Drawable>()
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart1, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart2, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart3, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart4, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart5, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart6, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart7, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart8, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart9, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart10, null))
        requireView().findViewById<MyBubbleView>(R.id.gift_view).setDrawableList(list)
        requireView().findViewById<MyBubbleView>(R.id.gift_view)
            .setBottomPadding(SizeUtils.dp2px(context, 70f))
        requireView().findViewById<MyBubbleView>(R.id.gift_view).setAnimationDelay(100)
        requireView().findViewById<MyBubbleView>(R.id.gift_view)
            .setItemViewWH(SizeUtils.dp2px(context, 30f), SizeUtils.dp2px(context, 30f))
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_HEART, DELAY_HEART_TIME)
    }

    private fun initMessageAdapter() {
        // Comments have two row binders, and MessageAdminLinker picks one per item. Greeting rows
        // use a single binder.
        mAdapter.register(Comment::class.java)
            .to(CommentBinder(), AdminCommentBinder())
            .withLinker(MessageAdminLinker)
        mAdapter.register(MsgGreet::class.java, MsgGreetBinder())
        // TopGradualEffectDecoration is added to the message list.
        requireView().findViewById<RecyclerView>(R.id.msg_recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.msg_recycler_view)
            .addItemDecoration(TopGradualEffectDecoration())
        requireView().findViewById<RecyclerView>(R.id.msg_recycler_view).adapter = mAdapter
    }

    private fun initUserAdapter() {
        // Clears any previous avatars before attaching, so the strip starts empty and is filled by
        // welcome broadcasts.
        mUserAdapter.clearData()
        requireView().findViewById<InnerRecyclerView>(R.id.user_rv).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<InnerRecyclerView>(R.id.user_rv).adapter = mUserAdapter
    }

    private fun setRoomInfo() {
        // Room details come from the hosting activity. When they are null, the header steps are
        // skipped, but the greeting check, online count, heartbeat and delayed init still run.
        val roomDetails = (activity as? LiveRoomInterface)?.roomDetails
        // The "more" entry only shows when the activity reports a recommend function. It opens the
        // activity's drawer.
        if ((activity as? LiveRoomInterface)?.haveRecommendFunction() == true) {
            requireView().findViewById<TextView>(R.id.tv_recommend_more).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_recommend_more).visibility = View.GONE
        }

        if (roomDetails != null) {
            // Each of these flags uses 1 for visible. Any other value, including null, hides the
            // view with GONE.
            if (roomDetails.isShowView == 1) {
                requireView().findViewById<TextView>(R.id.tv_fans_num).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_fans_num).visibility = View.GONE
            }

            if (roomDetails.isShowActive == 1) {
                requireView().findViewById<ImageView>(R.id.imv_act).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imv_act).visibility = View.GONE
            }

            if (roomDetails.isShowGoods == 1) {
                requireView().findViewById<ImageView>(R.id.imv_goods).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imv_goods).visibility = View.GONE
            }

            // The host avatar is cropped to a circle, and the default head image is used while
            // loading and on error.
            GlideApp.with(this).load(roomDetails.liverImg).transform(CropCircleTransformation())
                .placeholder(R.mipmap.elive_default_head).error(R.mipmap.elive_default_head)
                .into(requireView().findViewById<ImageView>(R.id.iv_head))
            requireView().findViewById<TextView>(R.id.tv_name).text = roomDetails.liverName
            requireView().findViewById<TextView>(R.id.tv_fans_num).text =
                roomDetails.viewCount.toString()
            requireView().findViewById<TextView>(R.id.tv_like_num).text =
                roomDetails.favourCount.toString()
            // Builds the camera position list from the room's streams and selects the first one.
            setCameraPosition(roomDetails.liveStreamList)
            updateRoomStatus(roomDetails.status)
            getLineUser()
        }
        // The greeting is the first row, since comments are only loaded by the delayed init, so
        // notifying index 0 matches its position.
        val items = mAdapter.items as Items
        if (!TextUtils.isEmpty(roomDetails?.welcomeIntro)) {
            items.add(MsgGreet(roomDetails?.welcomeIntro))
            mAdapter.notifyItemInserted(0)
            scrollToBottom(items)
        }
        // Starts the online count poll and the online heartbeat loops, both of which repeat every
        // 60 s through mHandler.
        getOnlineCount()
        heartOnLine()

        // After 2 s, WHAT_DELAY_INIT loads the comment history and opens both sockets.
        mHandler.sendEmptyMessageDelayed(WHAT_DELAY_INIT, DELAY_INIT_TIME)
    }

    fun updateRoomStatus(status: Int?) {
        // Status 1 shows the waiting label, 3 shows playback, and anything else, including null,
        // shows the live label, each with its own background and leading icon.
        if (status == 1) {
            requireView().findViewById<TextView>(R.id.tv_live_status).text = "待直播"
            requireView().findViewById<TextView>(R.id.tv_live_status)
                .setBackgroundResource(R.drawable.elive_status_gray)
            requireView().findViewById<TextView>(R.id.tv_live_status)
                .setCompoundDrawablesWithIntrinsicBounds(
                    context?.getDrawable(R.drawable.elive_wait), null, null, null
                )
        } else if (status == 3) {
            requireView().findViewById<TextView>(R.id.tv_live_status).text = "回放"
            requireView().findViewById<TextView>(R.id.tv_live_status)
                .setBackgroundResource(R.drawable.elive_status_blue)
            requireView().findViewById<TextView>(R.id.tv_live_status)
                .setCompoundDrawablesWithIntrinsicBounds(
                    context?.getDrawable(R.drawable.elive_back_play), null, null, null
                )
        } else {
            requireView().findViewById<TextView>(R.id.tv_live_status).text = "直播中"
            requireView().findViewById<TextView>(R.id.tv_live_status)
                .setBackgroundResource(R.drawable.elive_status_orange)
            requireView().findViewById<TextView>(R.id.tv_live_status)
                .setCompoundDrawablesWithIntrinsicBounds(
                    context?.getDrawable(R.drawable.elive_status_ing), null, null, null
                )
        }
    }

    private fun haveGoodFunction(): Boolean {
        // Read fresh from the activity each time, so it follows changes to the room details
        // object. Null details count as no goods.
        return (activity as? LiveRoomInterface)?.roomDetails?.isShowGoods == 1
    }

    private fun setCameraPosition(streamList: List<LiveStream>?) {
        // A null list leaves the camera panel untouched. An empty list selects nothing.
        streamList?.apply {
            mSelectedLiveStream = firstOrNull()
            mSelectedLiveStream?.isSelected = true
            val adapter = CameraPositionAdapter(R.layout.elive_item_camera)
            // Every click closes the panel first. A click on another stream moves the selected
            // flag, redraws, and asks the activity to switch to that stream.
            adapter.setOnItemClickListener { _, item, _ ->
                setBottomControl(false)
                if (item == mSelectedLiveStream) {
                    return@setOnItemClickListener
                }
                mSelectedLiveStream?.isSelected = false
                item.isSelected = true
                mSelectedLiveStream = item
                adapter.notifyDataSetChanged()
                (activity as? LiveRoomInterface)?.switchCameraPosition(mSelectedLiveStream)
            }
            adapter.resetData(streamList)
            requireView().findViewById<RecyclerView>(R.id.camera_recycler_view).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.camera_recycler_view).adapter = adapter
        }
    }

    private fun setBottomControl(show: Boolean) {
        // While a voice chat is pending or active the panel can neither open nor close, so the
        // layout stays as it is.
        if (mRtcStatus != RTCRoomStatus.IDLE) {
            return
        }
        // INVISIBLE keeps the hidden part's space in the layout, so the two parts swap without
        // shifting their neighbours.
        if (show) {
            requireView().findViewById<LinearLayout>(R.id.bottom_menu).visibility = View.INVISIBLE
            requireView().findViewById<FrameLayout>(R.id.bottom_control).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottom_menu).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.bottom_control).visibility = View.INVISIBLE
        }
    }

    private fun getOnlineCount() {
        // When online counts are not enabled (or details are missing), the label is hidden and no
        // follow-up is scheduled, so the poll loop ends here.
        if ((activity as? LiveRoomInterface)?.roomDetails?.isShowOnline != 1) {
            requireView().findViewById<TextView>(R.id.tv_scan_num).visibility = View.INVISIBLE
            return
        }
        requireView().findViewById<TextView>(R.id.tv_scan_num).visibility = View.VISIBLE
        val disposable = SaasApi.service.getOnlineCount(mRoomId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { resp: TResp<OnlineCount> ->
                val num = resp.data?.onLineNum ?: 0
                // A response without data shows 0. Both success and failure schedule the next poll
                // 60 s later.
                requireView().findViewById<TextView>(R.id.tv_scan_num).text = num.toString()
                mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_ONLINE, DELAY_REQUEST_TIME)
            }, Consumer {
                mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_ONLINE, DELAY_REQUEST_TIME)
            })
        mDisposable.add(disposable)
    }

    private fun getLineUser() {
        // Returns when the room details or their flag are null, or the flag is not 1. Otherwise it
        // requests page 1 with 20 users.
        val showOnline = (activity as? LiveRoomInterface)?.roomDetails?.isShowOnline ?: return
        if (showOnline != 1) {
            return
        }
        val disposable = SaasApi.service.getLineUser(mRoomId, 1, 20).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            }, Consumer {
            })
        mDisposable.add(disposable)
    }

    private fun loadComment() {
        // Requests page 1 with 20 comments and appends them after the existing rows, normally the
        // greeting.
        val disposable = SaasApi.service.getComment(mRoomId, 1, 20).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resp: TResp<Page<Comment>> ->
                val items = mAdapter.items as Items
                val lastIndex = items.size
                resp.data?.data?.apply {
                    items.addAll(this)
                }
                // The range starts at the old size. With a greeting at 0 and 20 comments, this
                // notifies 20 rows inserted from index 1. A null page notifies a range of 0.
                mAdapter.notifyItemRangeInserted(lastIndex, items.size - lastIndex)
                // Scrolls only when there is at least one row, so scrollToBottom never gets a
                // negative position here.
                if (items.size >= 1) {
                    scrollToBottom(items)
                }
            }, Consumer {
            })
        mDisposable.add(disposable)
    }

    private fun sendComment(content: String) {
        // Sending stops when Utils.toLogin returns null. What else that call does is up to Utils.
        if (Utils.toLogin(context) == null) {
            return
        }
        if (TextUtils.isEmpty(content)) {
            toast("输入为空")
            return
        }
        // The comment is first saved through the API. Only the object the server returns is
        // broadcast on the chat socket.
        val disposable =
            SaasApi.service.addComment(mRoomId, content).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { resp: TResp<CommentRes> ->
                    if (resp.data == null) {
                        // A response without data counts as a failure. The input text is kept so
                        // the user can retry.
                        toast("发送失败")
                        return@Consumer
                    }
                    // On success the field is cleared, the returned comment is sent base64-encoded
                    // with the member id and room id, and the keyboard is hidden.
                    requireView().findViewById<EditText>(R.id.et_input).setText(null)
                    val s = mWsClient.createSendModel(resp.data, user?.member_id, mRoomId)
                    mWsClient.sendByBase64(s)
                    closeInput(context)
                }, Consumer { e: Throwable ->
                    toast("发送失败")
                    e.printStackTrace()
                })
        mDisposable.add(disposable)
    }

    private fun getGoods(liveId: Long) {
        if (!haveGoodFunction()) {
            return
        }
        // Fetches up to 100 goods from page 1. Any goods with recommendSort above 0 are queued for
        // the floating rotation.
        val disposable = SaasApi.service.getLiveGoods(liveId, 1, 100).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resp: TResp<Page<LiveGoods>> ->
                mGoodsList.clear()
                resp.data?.data?.apply {
                    for (goods in this) {
                        // A null or non-positive recommendSort keeps an item out of the rotation,
                        // though it stays in mGoodsList for narrate and delete lookups.
                        if (goods.recommendSort != null && goods.recommendSort!! > 0) {
                            mRecommendGoods.add(goods)
                        }
                    }
                    mGoodsList.addAll(this)
                    // Restarts the rotation at once. Removing the pending step first keeps two
                    // loops from running, and with nothing queued the first step just hides the
                    // floating goods.
                    mHandler.removeMessages(WHAT_SHOW_RECOMMEND)
                    mHandler.sendEmptyMessage(WHAT_SHOW_RECOMMEND)
                }
            }, Consumer {

            })
        mDisposable.add(disposable)
    }

    private fun heartOnLine() {
        // Without a request id, the device UUID is exchanged for one and the heartbeat is chained
        // after it. Otherwise the heartbeat is sent directly with the stored id.
        val disposable = if (mHeartRequestId.isNullOrEmpty()) {
            Observable.create(ObservableOnSubscribe<String> {
                it.onNext(UUIDUtils.getDeviceUUID(context))
            }).flatMap { deviceId ->
                SaasApi.service.getRequestId(
                    deviceId, mRoomId
                )
            }.flatMap { respHeartId ->
                mHeartRequestId = respHeartId.data?.requestId
                // The id from the response is stored, so later rounds skip the lookup. A null id
                // makes the next round fetch it again.
                SaasApi.service.onlineHeart(
                    mRoomId, mHeartRequestId, UUIDUtils.getDeviceUUID(context)
                )
            }
        } else {
            SaasApi.service.onlineHeart(
                mRoomId, mHeartRequestId, UUIDUtils.getDeviceUUID(context)
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Success and failure both schedule the next heartbeat, so the loop runs until
                // onDestroyView clears the handler.
                mHandler.sendEmptyMessageDelayed(
                    WHAT_REQUEST_ONLINE_HEART, DELAY_ONLINE_HEART
                )
            }, Consumer { e: Throwable? ->
                e?.printStackTrace()
                mHandler.sendEmptyMessageDelayed(
                    WHAT_REQUEST_ONLINE_HEART, DELAY_ONLINE_HEART
                )
            })
        mDisposable.add(disposable)
    }

    private fun delayShowHeart() {
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_HEART, DELAY_HEART_TIME)
    }

    private fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        // Dropping every pending message ends all handler loops and the answer timeout before the
        // view goes away.
        mHandler.removeCallbacksAndMessages(null)
        // "leave" is sent while the chat socket is still open, which is why both sockets are
        // closed only after it.
        sendCustomMsg("leave")
        val layout = requireView().findViewById<FrameLayout>(R.id.root_view)
        layout.viewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        mWsClient.close()
        mImgWsClient.close()
        super.onDestroyView()
    }

    private fun showInput() {
        // Shows the input bar and focuses the field before asking for the keyboard. SHOW_IMPLICIT
        // lets the system decide whether to show it.
        requireView().findViewById<View>(R.id.input_layout).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.et_input).isFocusable = true
        requireView().findViewById<EditText>(R.id.et_input).isFocusableInTouchMode = true
        requireView().findViewById<EditText>(R.id.et_input).requestFocus()
        //打开软键盘
        val imm =
            requireView().findViewById<View>(R.id.input_layout).context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(
            requireView().findViewById<EditText>(R.id.et_input), InputMethodManager.SHOW_IMPLICIT
        )
    }

    private fun closeInput(ctx: Context?) {
        // Hides the keyboard only when the input method is active and some view has focus. The
        // input bar is hidden afterwards by the layout listener.
        val imm = ctx?.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (imm is InputMethodManager) {
            val view = activity?.currentFocus
            if (imm.isActive && view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    private fun initWs() {
        // Both sockets connect to the same URL. Their listeners are set right after connect, and
        // status changes are ignored.
        mWsClient.connect(ELiveConstant.WS_URL)
        mWsClient.setOnMessageListener(this::handleWsMessage)
        mWsClient.setOnStatusChangeListener { }

        mImgWsClient.connect(ELiveConstant.WS_URL)
        mImgWsClient.setOnMessageListener(this::handleWsImgMessage)
        mImgWsClient.setOnStatusChangeListener { }
    }

    private fun handleWsImgMessage(message: String) {
        LogUtils.d(TAG, "imgWs $message")
        try {
            // Each frame is a JSON object whose "type" field picks the branch. Any parse or field
            // error is caught below, and the frame is dropped.
            val root = mGson.fromJson(message, JsonObject::class.java)
            val type = root["type"]?.asString
            when (type) {
                "bind" -> {
                    //绑定UserId和ClientId
                    val clientId = root["client_id"]?.asString
                    LogUtils.d(TAG, "client id $clientId")
                    // The bind reply carries the member id, the server's client id and the room
                    // id. It is serialised with Gson and sent base64-encoded.
                    val data = mImgWsClient.createImgTxtBindData(user?.member_id, clientId, mRoomId)
                    val s = mGson.toJson(data)
                    mImgWsClient.sendByBase64(s)
                }
                "unit_broadcast" -> {
                    // "data" holds a JSON string, so it is parsed a second time to read its
                    // action. The raw string is also kept for the typed parses below.
                    val action = root["data"]?.asString
                    if (action != null) {
                        val json = mGson.fromJson(action, JsonObject::class.java)
                        // Any of the four image-text actions just asks the activity to reload its
                        // image-text content.
                        when (json["action"]?.asString) {
                            "insert", "update", "delete", "changeStatus" -> {
                                (activity as? LiveRoomInterface)?.refreshImgTxt()
                            }
                            "start_narrate" -> if (haveGoodFunction()) {
                                // Shows the narration banner for the goods item whose id matches
                                // the action. Ids not found in mGoodsList are ignored, and the
                                // view update is posted to the UI thread.
                                val actionId = getGoodsActionId(action)
                                for (liveGoods in mGoodsList) {
                                    if (actionId != null && liveGoods.id == actionId) {
                                        activity?.runOnUiThread {
                                            requireView().findViewById<FloatingGoods>(R.id.floating_goods)
                                                .setGoods(liveGoods, "讲解中", "主播正在讲解")
                                        }
                                        break
                                    }
                                }
                            }
                            "end_narrate", "cancel_narrate" -> if (haveGoodFunction()) {
                                // The floating view is given the action's id, which may be null,
                                // and decides what to hide.
                                val wsGoodsId = getGoodsActionId(action)
                                activity?.runOnUiThread {
                                    requireView().findViewById<FloatingGoods>(R.id.floating_goods)
                                        .hideGoods(wsGoodsId)
                                }
                            }
                            "setHot", "setSort" -> {
                            }
                            "goods_delete" -> if (haveGoodFunction()) {
                                // Removes the matching item from both lists, so it neither appears
                                // in narration lookups nor returns in the rotation.
                                val actionId = getGoodsActionId(action)
                                var removeGoods: LiveGoods? = null
                                for (liveGoods in mGoodsList) {
                                    if (actionId != null && liveGoods.id == actionId) {
                                        removeGoods = liveGoods
                                        break
                                    }
                                }
                                removeGoods?.apply {
                                    mGoodsList.remove(this)
                                    mRecommendGoods.remove(this)
                                }
                            }
                            "saveGoods" -> if (haveGoodFunction()) {
                                // Only the first entry of dataList is used. It is always added to
                                // mGoodsList and restarts the rotation only when its recommendSort
                                // is above 0.
                                val add = mGson.fromJson(action, AddGoods::class.java)
                                if (!add.dataList.isNullOrEmpty()) {
                                    val addGoods = add.dataList?.get(0)
                                    addGoods?.apply {
                                        mGoodsList.add(addGoods)
                                        if (addGoods.recommendSort != null && addGoods.recommendSort!! > 0) {
                                            mRecommendGoods.add(addGoods)
                                            mHandler.removeMessages(WHAT_SHOW_RECOMMEND)
                                            mHandler.sendEmptyMessage(WHAT_SHOW_RECOMMEND)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getGoodsActionId(dataStr: String): Long? {
        // The goods id sits one level down, under id.id. Null is returned when either level is
        // missing.
        val o = mGson.fromJson(dataStr, WsAction::class.java)
        return o.id?.id
    }

    private fun handleWsMessage(message: String) {
        LogUtils.d(TAG, "ws $message")
        try {
            val root = mGson.fromJson(message, JsonObject::class.java)
            // Frames without a "type" field are ignored.
            val type: String? = if (root.has("type")) {
                root["type"]?.asString
            } else {
                return
            }
            when (type) {
                "bind" -> {
                    //绑定UserId和ClientId
                    val clientId = root["client_id"]?.asString
                    LogUtils.d(TAG, "client id $clientId")
                    // Answers the server's bind request with the member id, client id and room id,
                    // as the image socket does with its own bind data.
                    val data = mWsClient.createBindData(user?.member_id, clientId, mRoomId)
                    val s = mGson.toJson(data)
                    mWsClient.sendByBase64(s)
                }
                "bind_done" -> if (mNeedWelcome) {
                    // The greeting goes out only after binding completes, and mNeedWelcome keeps
                    // it to once per fragment.
                    sendCustomMsg("welcome")
                }
                "unit_broadcast" -> {
                    val data = root["data"]
                    // The payload is a URL-encoded JSON string. It is decoded as UTF-8 and parsed
                    // again into innerObject.
                    val msg = URLDecoder.decode(data?.asString, "UTF-8")
                    val innerObject = mGson.fromJson(msg, JsonObject::class.java)

                    // Most branches fill activity and runnable, and one runOnUiThread at the end
                    // posts the work. Branches that return early post nothing, and for an unknown
                    // non-null type both stay null, so nothing is posted.
                    var activity: FragmentActivity? = null
                    var runnable: Runnable? = null
                    val innerType: String? = innerObject["type"]?.asString
                    val innerAction: String? = innerObject["action"]?.asString

                    when (innerType) {
                        "gobuy" -> {
                            // Purchase notices are ignored in rooms without goods. Otherwise the
                            // buyer's name is added to the buy banner.
                            if (!haveGoodFunction()) {
                                return
                            }
                            val buyPojo = mGson.fromJson(msg, BuyPojo::class.java)
                            activity = this.activity
                            if (activity == null) {
                                return
                            }
                            runnable = Runnable {
                                requireView().findViewById<BuyView>(R.id.buy_view)
                                    .addUser(buyPojo.userName)
                            }
                        }
                        "welcome" -> {
                            // A viewer joined: their name shows in the welcome banner, and their
                            // avatar is put at the front of the avatar strip.
                            val wsCustomPojo = mGson.fromJson(msg, WsCustomPojo::class.java)
                            activity = this.activity
                            if (activity == null) {
                                return
                            }
                            runnable = Runnable {
                                requireView().findViewById<WelcomeView>(R.id.welcome_view)
                                    .addUser(wsCustomPojo.userName)
                                val user = LineUser()
                                user.userHead = wsCustomPojo.userHead
                                user.userId = wsCustomPojo.userId
                                mUserAdapter.addData(0, user)
                                mUserAdapter.notifyItemInserted(0)
                            }
                        }
                        "leave" -> {
                            activity = this.activity
                            if (activity == null) {
                                return
                            }
                            runnable = Runnable {
                                // Finds the first avatar with the leaving userId and removes it. A
                                // null userId never matches, so that message removes nothing.
                                val pojo = mGson.fromJson(msg, WsCustomPojo::class.java)
                                var exitUser: LineUser? = null
                                for (lineUser in mUserAdapter.mDatas) {
                                    if (lineUser.userId != null && lineUser.userId == pojo.userId) {
                                        exitUser = lineUser
                                        break
                                    }
                                }
                                exitUser?.apply {
                                    mUserAdapter.mDatas.remove(this)
                                    mUserAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                        "like" -> {
                            activity = this.activity
                            if (activity == null) {
                                return
                            }
                            runnable = Runnable {
                                val liveRoomInterface = this.activity as? LiveRoomInterface
                                // The like count is kept on the activity's room details object, so
                                // the increment persists there and the label shows the new total.
                                liveRoomInterface?.roomDetails?.apply {
                                    favourCount = favourCount.plus(1)
                                    requireView().findViewById<TextView>(R.id.tv_like_num).text =
                                        favourCount.toString()
                                }
                            }
                        }
                        "acceptVoiceChat" -> {
                            // The answer timeout is cancelled first. Only a reply whose toId is
                            // this user continues to show the accepted tip and fetch the room
                            // token.
                            mHandler.removeMessages(WHAT_ANSWER_TIMEOUT)
                            val customPojo = mGson.fromJson(msg, WsCustomPojo::class.java)
                            if (!isToMeMsg(customPojo.toId)) {
                                return
                            }
                            this.activity?.runOnUiThread {
                                showTips("主播已接受,开始连麦")
                            }
                            getQnRoomToken()
                            // Returns directly, since this branch posts its own UI work and
                            // getQnRoomToken delivers its result on the main thread.
                            return
                        }
                        "busyVoiceChat" -> {
                            mHandler.removeMessages(WHAT_ANSWER_TIMEOUT)
                            val customPojo = mGson.fromJson(msg, WsCustomPojo::class.java)
                            if (!isToMeMsg(customPojo.toId)) {
                                return
                            }
                            // A busy host ends the request: status goes back to IDLE, then the tip
                            // is hidden and a busy toast is shown on the UI thread.
                            mRtcStatus = RTCRoomStatus.IDLE
                            activity = this.activity
                            if (activity == null) {
                                return
                            }
                            runnable = Runnable {
                                val view = requireView().findViewById<TextView>(R.id.tv_top_tips)
                                view.visibility = View.GONE
                                XToast.info(activity, "主播忙线")
                            }
                        }
                        "refuseVoiceChat" -> {
                            mHandler.removeMessages(WHAT_ANSWER_TIMEOUT)
                            val customPojo = mGson.fromJson(msg, WsCustomPojo::class.java)
                            if (!isToMeMsg(customPojo.toId)) {
                                return
                            }
                            mRtcStatus = RTCRoomStatus.IDLE
                            activity = this.activity
                            if (activity == null) {
                                return
                            }
                            runnable = Runnable {
                                val view = requireView().findViewById<TextView>(R.id.tv_top_tips)
                                view.visibility = View.GONE
                                XToast.info(activity, "主播拒绝连麦")
                            }
                        }
                        else -> {
                            // Messages without a type are comment events. An action of "del"
                            // removes the comment with the given id, and anything else is parsed
                            // as a new comment and appended.
                            if (innerType == null && TextUtils.equals(innerAction, "del")) {
                                val commentId = innerObject["id"]?.asString
                                activity = this.activity
                                if (activity == null) {
                                    return
                                }
                                runnable = Runnable {
                                    removeComment(commentId)
                                }
                            } else if (innerType == null) {
                                val comment = mGson.fromJson(msg, Comment::class.java)
                                activity = this.activity
                                if (activity == null) {
                                    return
                                }
                                runnable = Runnable {
                                    val items = mAdapter.items as Items
                                    val lastIndex = items.size
                                    items.add(comment)
                                    mAdapter.notifyItemInserted(lastIndex)
                                    scrollToBottom(items)
                                }
                            }
                        }
                    }
                    // Posts whatever the branch prepared.
                    activity?.runOnUiThread(runnable)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeComment(commentId: String?) {
        // A null id does nothing. Otherwise the first Comment row with that commentId is removed
        // by its index, and the removal is notified.
        if (commentId != null) {
            val items = mAdapter.items as Items
            var removeComment: Comment? = null
            for (o in items) {
                if (o is Comment && TextUtils.equals(commentId, o.commentId)) {
                    removeComment = o
                    break
                }
            }
            removeComment?.apply {
                val index = items.indexOf(this)
                items.removeAt(index)
                mAdapter.notifyItemRemoved(index)
            }
        }
    }

    private fun sendCustomMsg(type: String) {
        // Fields come from the cached user. A missing user sends null name, id and head.
        val user = this.user
        val pojo = WsCustomPojo().apply {
            userName = user?.member_name
            userId = user?.member_id?.toLong()
            this.type = type
            userHead = user?.head_pic
        }

        // Custom messages always use the chat socket, base64-encoded with the member id and room
        // id.
        val s = mWsClient.createSendModel(pojo, user?.member_id, mRoomId)
        mWsClient.sendByBase64(s)

        // The flag is cleared after sending, so later bind_done frames send no further greeting.
        if (type == "welcome") {
            mNeedWelcome = false
        }
    }

    private val mOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // The visible frame shrinks when the keyboard opens. Comparing it with the previous bottom
        // shows which way it moved.
        val window = activity?.window ?: return@OnGlobalLayoutListener
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        // The first pass only stores the bottom. Example: from 1920 to 1120 the bar shows with a
        // bottom margin of 800, which lifts it above the keyboard, and from 1120 back to 1920 the
        // bar is hidden.
        if (mGlobalBottom != 0 && r.bottom != mGlobalBottom) {
            if (r.bottom > mGlobalBottom) {
                requireView().findViewById<View>(R.id.input_layout).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<View>(R.id.input_layout).visibility = View.VISIBLE
                val layoutParams =
                    requireView().findViewById<View>(R.id.input_layout).layoutParams as FrameLayout.LayoutParams
                // The margin is the drop from the previous frame, not from the full-screen bottom.
                layoutParams.bottomMargin = mGlobalBottom - r.bottom
                requireView().findViewById<View>(R.id.input_layout).layoutParams = layoutParams
            }
        }
        // Stored on every pass, so the next comparison uses the latest frame.
        mGlobalBottom = r.bottom
    }

    private fun scrollToBottom(items: Items) {
        // Puts the last row of the given items at the list's top edge with offset 0. Callers pass
        // the adapter's own items.
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.msg_recycler_view).layoutManager
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(items.size - 1, 0)
    }

    fun switchExplanation() {
        // Called from outside to enter explanation mode: the back-to-live button replaces the
        // comment entry until it is tapped.
        requireView().findViewById<TextView>(R.id.tv_back_live).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_input).visibility = View.GONE
    }

    fun onBuyNow() {
        // Sends the user's name and member id as a BuyPojo on the chat socket. Nothing changes on
        // screen here.
        val user = this.user
        val msg = BuyPojo().apply {
            userName = user?.member_name
            userId = user?.member_id
        }
        val s = mWsClient.createSendModel(msg, user?.member_id, mRoomId)
        mWsClient.sendByBase64(s)
    }

    private val user: TMUser?
        get() {
            // Reloads while there is no user or the cached one has member_id 0, so a login made
            // later is picked up. A guest with id 0 gets a fixed display name.
            if (mUser == null || mUser?.member_id == 0) {
                mUser = TMSharedPUtil.getTMUser(context)
                if (mUser?.member_id == 0) {
                    mUser?.member_name = "游客"
                }
            }
            return mUser
        }

    /**
     * Null and 0 never match, so guests and untargeted replies are skipped. Example: toId 42
     * matches only a user whose member_id is 42.
     */
    private fun isToMeMsg(toId: Long?) = toId != null && toId != 0L && toId == user?.member_id?.toLong()

    private fun getQnRoomToken() {
        // Success and failure both hide the tip. An empty token counts as a failure and resets the
        // status to IDLE.
        val disposable = SaasApi.service.getQnRoomToken(mRoomId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resp: TResp<String> ->
                requireView().findViewById<TextView>(R.id.tv_top_tips).visibility = View.GONE
                val data: String? = resp.data
                if (TextUtils.isEmpty(data)) {
                    XToast.error(activity, "获取连麦配置失败")
                    mRtcStatus = RTCRoomStatus.IDLE
                } else {
                    // A token moves the status to ACCEPTED, switches the button to its break label
                    // and hands the token to the activity to join the RTC room.
                    mRtcStatus = RTCRoomStatus.ACCEPTED
                    requireView().findViewById<TextView>(R.id.tv_rtc_room)
                        .setText(R.string.elive_break_rtc)
                    (activity as? LiveRoomInterface)?.enterRtcRoom(data!!)
                }
            }, Consumer { e: Throwable? ->
                e?.printStackTrace()
                XToast.error(activity, "获取连麦配置失败")
                mRtcStatus = RTCRoomStatus.IDLE
                requireView().findViewById<TextView>(R.id.tv_top_tips).visibility = View.GONE
            })
        mDisposable.add(disposable)
    }
}

/*
 * Shows one disclosure item: a header with its details and media, toolbar actions for sharing and
 * collecting, a paged list of comments, and a bottom input bar with an emoji panel for posting a
 * comment. The disclose passed in the arguments is shown first. When loadDetail gets the server
 * copy, it replaces the disclose property and runs initHeaderView again to rebuild the header and
 * the menu. Comment pages are driven by mPageIndex: pull-to-refresh resets it to
 * CommConstants.PAGE_START, load-more increments it, and a successful comment resets it. Like,
 * dislike, collect and comment success handlers change the shared disclose or comment objects,
 * post EventBus events, and in some cases send a point change through PointApi.
 */
package org.quavetor.app.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sqk.emojirelease.Emoji
import com.sqk.emojirelease.EmojiUtil
import com.sqk.emojirelease.FaceFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.CommentSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Comment
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi
import org.quavetor.app.util.ViewBinder
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.app.util.extend.toFriendlyDate
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.toDateText
import org.quavetor.lib.utils.extends_.loadImage
import org.quavetor.lib.utils.extends_.logd
import org.quavetor.lib.utils.extends_.drawableLeft
import org.jetbrains.anko.sdk25.coroutines.onClick
import kotlin.text.lastIndexOf
import kotlin.text.trim

/**
 * A list fragment whose rows are Comment items bound in onViewBind. It uses mData, mAdapter,
 * mPageIndex, mEventBus, pagerManger and putData without declaring them here.
 */
class DiscloseDetailFragment : BaseListFragment<Comment>() {
    companion object {
        /**
         * Stores the disclose under the key "disclose". initViews reads that same key with a
         * non-null assertion, so creating the fragment without this bundle makes initViews throw.
         */
        fun getBundle(disclose: Disclose): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("disclose", disclose)
            return bundle
        }
    }

    /**
     * Assigned only in getTopScrollView. initHeaderView and the success callback of loadComments
     * read it, so they fail if that method has not run yet.
     */
    internal lateinit var headerView: View
    /**
     * Assigned only in getBottomView. The emoji picker callbacks and the input listeners all find
     * the EditText through it.
     */
    internal lateinit var bottomView: View
    /**
     * Starts as the argument copy and is replaced whole by a non-null result of loadDetail. Click
     * lambdas read this property at click time, so after the swap they act on the new object.
     */
    internal lateinit var disclose: Disclose
    /**
     * Flipped on every tap of the emoji button. Forced to false when the layout listener sees the
     * focused input with an active input method.
     */
    internal var needShowEmoji = false

    override fun getItemParams() = ItemParams(R.layout.item_comment)

    override fun initViews() {
        // disclose is set before anything else because loadDetail and loadComments below both
        // dereference disclose.news_id with a non-null assertion.
        disclose = arguments?.getParcelable<Disclose>("disclose")!!
        super.initViews()
        setTitle("报料详情")
        CommUtils.setTitleTextColor(requireView().findViewById<TextView>(R.id.toolbarTitle))
        pagerManger.showContent()
        getConfig()
        loadDetail()
        loadComments()

        // Places the emoji picker in R.id.fl_emoji. Its callbacks edit the EditText inside
        // bottomView, so an emoji tap before getBottomView has run would hit an uninitialised
        // lateinit.
        fragmentManager!!.beginTransaction().replace(R.id.fl_emoji, FaceFragment.Instance().also {
            it.setListener(object : FaceFragment.OnEmojiClickListener {
                override fun onEmojiClick(emoji: Emoji?) {
                    if (emoji != null) {
                        val index = bottomView.findViewById<EditText>(R.id.et_content).selectionStart
                        val editable = bottomView.findViewById<EditText>(R.id.et_content).editableText
                        // selectionStart is -1 when the field has no cursor, so the emoji is
                        // appended. Otherwise it goes at the cursor: with "ab" and the cursor at
                        // 1, the result is "a", then the emoji text, then "b".
                        if (index < 0) {
                            editable.append(emoji.content)
                        } else {
                            editable.insert(index, emoji.content)
                        }
                    }
                    displayTextView()

                }

                // Treats a trailing bracketed token as one emoji and removes it in one step. For
                // "hi[x]" (length 5), lastIndexOf("[") is 2 and delete(2, 5) leaves "hi". Text
                // that does not end in "]" falls through to a single backspace at the cursor.
                override fun onEmojiDelete() {
                    val text = bottomView.findViewById<EditText>(R.id.et_content).text.toString()
                    // Returning on empty text also stops the substring call below from running
                    // with a start index of -1.
                    if (text.isEmpty()) {
                        return
                    }
                    if ("]" == text.substring(text.length - 1, text.length)) {
                        val start = text.lastIndexOf("[", ignoreCase = false)
                        // A trailing "]" with no "[" before it is not treated as an emoji, so only
                        // one character is removed, the same as the plain path.
                        if (start == -1) {
                            val action = KeyEvent.ACTION_DOWN
                            val code = KeyEvent.KEYCODE_DEL
                            val event = KeyEvent(action, code)
                            // A synthetic DEL key-down makes the EditText delete one character
                            // before the cursor, as a hardware backspace would.
                            bottomView.findViewById<EditText>(R.id.et_content).onKeyDown(KeyEvent.KEYCODE_DEL, event)
                            displayTextView()
                            return
                        }
                        bottomView.findViewById<EditText>(R.id.et_content).text.delete(start, text.length)
                        displayTextView()
                        return
                    }
                    val action = KeyEvent.ACTION_DOWN
                    val code = KeyEvent.KEYCODE_DEL
                    val event = KeyEvent(action, code)
                    bottomView.findViewById<EditText>(R.id.et_content).onKeyDown(KeyEvent.KEYCODE_DEL, event)
                    displayTextView()
                }
            })
        }).commit()
    }

    /**
     * Inflates the header without a parent and fills it from the current disclose. headerView must
     * be assigned here before initHeaderView runs, because that method writes into it.
     */
    override fun getTopScrollView(): View? {
        headerView = layoutInflater.inflate(R.layout.header_disclose_detail, null)
        initHeaderView()
        return headerView
    }

    private fun initHeaderView() {
        // A null type returns at once, so the menu, the refresh listener and all header fields
        // stay unset. loadDetail calls this method again when the detail arrives.
        if (disclose.type == null) {
            return
        }
        // The menu is cleared before inflating because this method can run twice, from
        // getTopScrollView and from loadDetail. Without the clear, the share and collect items
        // would appear twice.
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.clear()
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_disclose_detail)
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_collect)
                .setIcon(if (disclose.collected()) R.drawable.ic_collect_yellow else R.drawable.ic_collect_white)
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_share).icon?.also {
            activity?.apply { CommUtils.changeDrawableColor(it, this) }
        }
        if (!disclose.collected()) {
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_collect).icon?.also {
                activity?.apply { CommUtils.changeDrawableColor(it, this) }
            }
        }
        // Every click returns true, marking it handled. Collect passes the opposite of the current
        // state, so tapping a collected item requests cancellation.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.ab_share -> share()
                R.id.ab_collect -> {
                    collect(disclose, !disclose.collected(), menuItem)
                }
            }
            true
        }
        // Refresh resets the page to PAGE_START before loading. Load-more increments mPageIndex
        // first, so the request asks for the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = CommConstants.PAGE_START
                loadComments()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ++mPageIndex
                loadComments()
            }
        })
        headerView.apply {
            // Name and avatar are filled only when anonymous equals 0. A null or non-zero value
            // leaves whatever the layout holds.
            if (disclose.anonymous?.toInt() == 0) {
                findViewById<TextView>(R.id.tv_name).text = disclose.nickname
                findViewById<ImageView>(R.id.iv_head).loadImage(this@DiscloseDetailFragment, disclose.photo, R.drawable.img_default_head, true)
            }
            findViewById<TextView>(R.id.tv_date).text = disclose.created_at.toFriendlyDate()
            // Placeholder address values are not shown
            if (!disclose.address.isNullOrEmpty() && disclose.address != "不显示" && disclose.address != "所在位置" && disclose.address != "不显示位置") {
                findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_address).text = disclose.address
            } else {
                findViewById<TextView>(R.id.tv_address).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_category).text = disclose.categoryName
            findViewById<TextView>(R.id.tv_summary).text = disclose.burst_content
            // An image disclosure with attachments gets a three-column grid. A video with
            // attachments shows its cover and plays on tap. Any other combination hides both
            // areas.
            if (disclose.type == Disclose.TYPE_IMAGE && disclose.attchment.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rv_medias).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_medias).layoutManager = GridLayoutManager(activity!!, 3)
                findViewById<RecyclerView>(R.id.rv_medias).adapter = DiscloseDetailHeaderAdapter(R.layout.item_pic, disclose.attchment!!, this@DiscloseDetailFragment)
            } else if (disclose.type == Disclose.TYPE_VIDEO && disclose.attchment.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rv_medias).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_image_video).loadImage(this@DiscloseDetailFragment, disclose.cover_map, R.drawable.img_default_video)
                findViewById<RelativeLayout>(R.id.rl_video).onClick {
                    // Builds a StartVideoPlayHandler for this fragment and invokes it at once on
                    // each tap.
                    StartVideoPlayHandler(this@DiscloseDetailFragment)()
                }
            } else {
                findViewById<RecyclerView>(R.id.rv_medias).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
            }
            // Status 1 shows the handling text with a coloured label prefix and a green badge. Any
            // other value hides the text and uses a red badge.
            if (disclose.handel_status == 1){
                findViewById<TextView>(R.id.tv_handle_suggestion).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_handle_suggestion).text = Html.fromHtml("<font color='#7184A3'>处理意见：</font>${disclose.handel_options}")
            }else{
                findViewById<TextView>(R.id.tv_handle_suggestion).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_status).text = disclose.statusText
            findViewById<TextView>(R.id.tv_status).setBackgroundResource(if (disclose.handel_status == 1) R.drawable.bg_green_radius_2dp else R.drawable.bg_red_radius_2dp)
            findViewById<TextView>(R.id.tv_read_count).text = disclose.view_count.toString()
            // This first count comes from disclose.commentCount. Each comments load overwrites it
            // with mData.size.
            findViewById<TextView>(R.id.tv_comment_count).text = "全部评价（${disclose.commentCount}）"
            findViewById<TextView>(R.id.tv_like).text = disclose.agree.toString()
            findViewById<TextView>(R.id.tv_dislike).text = disclose.oppose.toString()
            val like = if (disclose.liked()) R.drawable.ic_liked else R.drawable.ic_like
            val dislike = if (disclose.disliked()) R.drawable.ic_disliked else R.drawable.ic_dislike
            findViewById<TextView>(R.id.tv_like).drawableLeft(like)
            findViewById<TextView>(R.id.tv_dislike).drawableLeft(dislike)
            // The views and the disclose property are looked up inside the lambdas, so each tap
            // uses the object current at that moment.
            findViewById<TextView>(R.id.tv_like).onClick { like(findViewById(R.id.tv_like), findViewById(R.id.tv_dislike), disclose) }
            findViewById<TextView>(R.id.tv_dislike).onClick { dislike(findViewById(R.id.tv_like), findViewById(R.id.tv_dislike), disclose) }
        }
    }

    /**
     * Inflates the input bar and wires its listeners. The send button is visible only while the
     * field holds at least one character: typing "a" shows it, and clearing the field hides it.
     */
    override fun getBottomView(): View? {

        bottomView = layoutInflater.inflate(R.layout.bottom_disclose_detail, null)
        bottomView.findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty().not()) {
                    bottomView.findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE
                } else {
                    bottomView.findViewById<TextView>(R.id.tv_send).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Sending passes the EditText itself so comment can read the text and clear it on success.
        bottomView.findViewById<TextView>(R.id.tv_send).onClick {
            comment(bottomView.findViewById(R.id.et_content))
        }
        bottomView.findViewById<ImageView>(R.id.iv_emoji).onClick {
            // Opening the panel clears focus from the input. Closing it refocuses the input and
            // shows the keyboard.
            if (bottomView.findViewById<RelativeLayout>(R.id.rl_emoji).visibility != View.VISIBLE) {
                bottomView.findViewById<EditText>(R.id.et_content).clearFocus()
                bottomView.findViewById<RelativeLayout>(R.id.rl_emoji).visibility = View.VISIBLE
            } else {
                bottomView.findViewById<RelativeLayout>(R.id.rl_emoji).visibility = View.GONE
                bottomView.findViewById<EditText>(R.id.et_content).requestFocus()
                CommUtils.showInputHelp(requireContext())
            }
            needShowEmoji = !needShowEmoji
        }
        // Runs on every layout pass. When the input is focused and the input method is active, the
        // emoji panel is hidden, so panel and keyboard are not shown together.
        bottomView.findViewById<EditText>(R.id.et_content).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (bottomView.findViewById<EditText>(R.id.et_content).isFocused) {
                    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
                        if (isActive) {
                            bottomView.findViewById<RelativeLayout>(R.id.rl_emoji).visibility = View.GONE
                            needShowEmoji = false
                        }
                    }
                }

            }
        })
        return bottomView
    }

    /**
     * Binds one comment row. It also sets click listeners, replacing any left from an earlier item
     * in a reused holder.
     */
    override fun onViewBind(helper: BaseViewHolder, item: Comment) {
        helper.itemView.findViewById<ImageView>(R.id.iv_head_comment).loadImage(this, item.photo, R.drawable.img_default_head, true)
        helper.itemView.findViewById<TextView>(R.id.tv_name_comment).text = item.nickname
        try {
            // If emoji rendering throws for any reason, the row falls back to the raw content
            // text.
            EmojiUtil.handlerEmojiText(helper.itemView.findViewById(R.id.tv_content), item.content, activity)
        } catch (e: Exception) {
            helper.itemView.findViewById<TextView>(R.id.tv_content).text = item.content
        }
        helper.itemView.findViewById<TextView>(R.id.tv_time).text = item.created_at.toFriendlyDate()
        // A null or non-positive count shows the zero label. A count of 3 shows 3 followed by the
        // reply suffix.
        if (item.reply_count != null && item.reply_count!! > 0) {
            helper.itemView.findViewById<TextView>(R.id.tv_reply_count).text = "${item.reply_count}回复"
        } else {
            helper.itemView.findViewById<TextView>(R.id.tv_reply_count).text = "0回复"
        }
        val like = if (item.liked()) R.drawable.ic_liked else R.drawable.ic_like
        helper.itemView.findViewById<TextView>(R.id.rb_like_comment).text = item.praise_num.toString()
        helper.itemView.findViewById<TextView>(R.id.rb_like_comment).drawableLeft(like)
        // Tapping the like label sends a like for this comment and changes only its icon on
        // success.
        helper.itemView.findViewById<TextView>(R.id.rb_like_comment).onClick {
            likeComment(helper.itemView.findViewById(R.id.rb_like_comment), item)
        }
        // Tapping the reply count fetches the replies and opens them in a dialog.
        helper.itemView.findViewById<TextView>(R.id.tv_reply_count).onClick {
            loadCommentComments(item)
        }
    }

    /**
     * Fetches all replies for a comment by news_id and comment_id. A null result opens the dialog
     * with only the comment. Otherwise the result is passed in as a list of replies. A null
     * news_id throws before any request starts.
     */
    fun loadCommentComments(item: Comment) {
        request(
                CommApi.getAllComments(item.news_id!!, item.comment_id),
                childFragmentManager,
                onSuccess = {
                    val replyFragment: ReplyDialogFragment
                    replyFragment = if (it == null) {
                        ReplyDialogFragment.getFragment(item)
                    } else {
                        ReplyDialogFragment.getFragment(item, it as ArrayList<Comment>)
                    }
                    replyFragment.show(childFragmentManager, "replyDialog")
                },
                onFailed = {
                    ToastUtil.showToast(it.message)
                }
        )
    }

    /**
     * A non-null result replaces disclose and rebuilds the header and menu. With no failure
     * handler, a failed request leaves the argument data on screen.
     */
    private fun loadDetail() {
        request(
                api = CommApi.getDiscloseDetail(disclose.news_id!!),
                onSuccess = {
                    if (it != null) {
                        disclose = it
                        initHeaderView()
                    }
                }
        )
    }

    /**
     * The config result is handed to a new DiscloseDetailConfigHandler; the handler object is not
     * kept here.
     */
    private fun getConfig() {
        request(
                api = CommApi.getConfig(),
                onSuccess = {
                    DiscloseDetailConfigHandler(it)
                }
        )
    }

    /**
     * Loads the comment page for the current mPageIndex. Both the refresh and the load-more
     * indicators are finished in both callbacks, since either gesture may have started the
     * request.
     */
    private fun loadComments() {
        logd("加载评论")
        request(
                api = CommApi.getComments(mPageIndex, disclose.news_id!!),
                onSuccess = { comments ->
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    if (comments.isNotEmpty()) {
                        // setNoMoreData turns true when a page holds fewer than PAGE_SIZE items.
                        // For example, if PAGE_SIZE were 10, a page of 7 ends paging. An empty or
                        // null page ends it too.
                        putData(comments!!)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(comments.size < CommConstants.PAGE_SIZE)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
                    }
                    headerView.findViewById<TextView>(R.id.tv_comment_count).text = "全部评价（${mData.size}）"

                },
                onFailed = {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                }
        )
    }


    /**
     * Sends type 1 to likeOrDislike. On success it posts a point change for the like amount,
     * broadcasts LikedEvent, and updates disclose through ViewBinder. The labels are read after
     * letDiscloseLiked, so they show whatever counts that call leaves in disclose.
     */
    fun like(tv_like: TextView, tv_dislike: TextView, disclose: Disclose) {

        request(
                CommApi.likeOrDislike(1, disclose.news_id!!, disclose.uid!!),
                childFragmentManager,
                onSuccess = {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("from_component", AppConfig.FROM_COMPONENT)
                    jsonObject.addProperty("extend", AppConfig.EXTEND)
                    jsonObject.addProperty("remarks", "点赞增加积分")
                    jsonObject.addProperty("point", AppCookie.getLikePoints())
                    PointApi.editPoints(AppConfig.getHeadersStr(context), jsonObject, LikeResponse())
                    mEventBus.post(LikedEvent(disclose))
                    ViewBinder.letDiscloseLiked(disclose)
                    tv_like.text = disclose.agree.toString()
                    tv_dislike.text = disclose.oppose.toString()
                    tv_like.drawableLeft(R.drawable.ic_liked)
                    tv_dislike.drawableLeft(R.drawable.ic_dislike)
                    ToastUtil.showToast("点赞成功")
                },
                onFailed = {
                    ToastUtil.showToast(it.message)
                }
        )
    }

    /**
     * Sends type 2 to likeOrDislike. liked() is checked before letDiscloseDisliked runs, so the
     * point deduction happens only when the item was liked before this dislike.
     */
    fun dislike(tv_like: TextView, tv_dislike: TextView, disclose: Disclose) {
        request(
                CommApi.likeOrDislike(2, disclose.news_id!!, disclose.uid!!),
                childFragmentManager,
                onSuccess = {
                    if (disclose.liked()) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("from_component", AppConfig.FROM_COMPONENT)
                        jsonObject.addProperty("extend", AppConfig.EXTEND)
                        jsonObject.addProperty("remarks", "取消点赞减少积分")
                        // The amount is the like amount negated, undoing the points that a like
                        // adds.
                        jsonObject.addProperty("point", -AppCookie.getLikePoints())
                        PointApi.editPoints(AppConfig.getHeadersStr(context), jsonObject, DiscloseDetailDislikeResponse())

                    }
                    mEventBus.post(DislikedEvent(disclose))
                    ViewBinder.letDiscloseDisliked(disclose)
                    tv_like.text = disclose.agree.toString()
                    tv_dislike.text = disclose.oppose.toString()
                    tv_like.drawableLeft(R.drawable.ic_like)
                    tv_dislike.drawableLeft(R.drawable.ic_disliked)
                    ToastUtil.showToast("反对成功")

                },
                onFailed = {
                    ToastUtil.showToast(it.message)
                }
        )
    }

    /**
     * Sends the like for one comment. On success it sets FabulousStatus to 1 and shows the liked
     * icon on the tapped label.
     */
    fun likeComment(rb_like_comment: TextView, comment: Comment) {
        request(
                CommApi.likeComment(comment.comment_id!!, comment.uid!!),
                childFragmentManager,
                onSuccess = {
                    comment.FabulousStatus = 1
                    rb_like_comment.drawableLeft(R.drawable.ic_liked)
                },
                onFailed = { ToastUtil.showToast(it.message) }
        )
    }

    /**
     * collected is the wanted new state. true calls collect, shows the yellow icon and sets
     * collectionStatus to 1. false calls cancelCollect, shows the white icon and sets it to 0.
     * Both paths post CollectStatusChangedEvent.
     */
    fun collect(disclose: Disclose, collected: Boolean, menuItem: MenuItem) {
        if (collected) {
            request(
                    CommApi.collect(disclose.news_id!!),
                    childFragmentManager,
                    onSuccess = {
                        menuItem.setIcon(R.drawable.ic_collect_yellow)
                        disclose.collectionStatus = 1
                        mEventBus.post(CollectStatusChangedEvent(disclose))
                        ToastUtil.showToast("收藏成功")
                    },
                    onFailed = {
                        ToastUtil.showToast(it.message)
                    }
            )
        } else {
            request(
                    CommApi.cancelCollect(disclose.news_id!!),
                    childFragmentManager,
                    onSuccess = {
                        menuItem.setIcon(R.drawable.ic_collect_white)
                        requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_collect).icon?.also {
                            activity?.apply { CommUtils.changeDrawableColor(it, this) }
                        }
                        disclose.collectionStatus = 0
                        mEventBus.post(CollectStatusChangedEvent(disclose))
                        ToastUtil.showToast("取消成功")
                    },
                    onFailed = {
                        ToastUtil.showToast(it.message)
                    }
            )
        }

    }

    /**
     * Builds a comment from the trimmed input and the current user's photo and nickname. It is
     * addressed to the disclose author and stamped with the device clock. On success the input is
     * cleared, points are added, and comments reload from PAGE_START.
     */
    fun comment(editText: EditText) {
        val text = editText.text.toString().trim()
        val comment = Comment().apply {
            news_id = disclose.news_id
            photo = UserManager.getPhoto()
            nickname = UserManager.getNickname()
            content = text
            to_nickname = disclose.nickname
            to_uid = disclose.uid
            created_at = System.currentTimeMillis().toDateText()
        }
        request(
                CommApi.addComment(comment),
                childFragmentManager,
                onSuccess = {
                    ToastUtil.showToast("评论成功")
                    editText.setText("")
                    mPageIndex = CommConstants.PAGE_START
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("from_component", AppConfig.FROM_COMPONENT)
                    jsonObject.addProperty("extend", AppConfig.EXTEND)
                    jsonObject.addProperty("remarks", "发布评论增加积分")
                    jsonObject.addProperty("point", AppCookie.getCommentPoints())
                    PointApi.editPoints(AppConfig.getHeadersStr(context), jsonObject, DiscloseDetailCommentResponse())
                    loadComments()
                },
                onFailed = {
                    ToastUtil.showToast(it.message)
                }
        )
    }

    /**
     * checkLogin runs the lambda that starts ShareAction for the current disclose.
     */
    fun share() {
        activity.checkLogin {
            ShareAction(this, disclose)()
        }
    }

    /**
     * Handled on the main thread. It adds one reply to each loaded comment whose comment_id
     * matches, treating a null count as 0: null becomes 1 and 2 becomes 3. The whole adapter is
     * then rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentSuccess(event: CommentSuccessEvent) {
        mData.forEach {
            if (it.comment_id == event.comment.comment_id) {
                it.reply_count = (it.reply_count ?: 0) + 1
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun displayTextView() {}
}

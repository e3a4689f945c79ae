/*
 * Shows a bottom-anchored dialog for one comment: it lists the replies under that comment, lets
 * the user like a reply, and posts a new reply made of text and emoji. The arguments carry the
 * parent comment and, optionally, a ready reply list; without that list the replies are fetched,
 * and checkEmpty refreshes the empty hint and list height after every load. The emoji panel (a
 * child FaceFragment in fl_emoji) and the soft keyboard take turns. needShowEmoji records that the
 * panel should open once the keyboard has closed, and a global layout listener on the activity's
 * decor view detects the keyboard state. That listener is added in onViewCreated and removed in
 * onDestroyView.
 */
package org.quavetor.app.ui

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.sqk.emojirelease.Emoji
import com.sqk.emojirelease.EmojiUtil
import com.sqk.emojirelease.FaceFragment

import kotlinx.android.synthetic.main.dialog_reply.view.*
import kotlinx.android.synthetic.main.item_comment.view.*

import org.greenrobot.eventbus.EventBus
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.CommentSuccessEvent
import org.quavetor.app.model.Comment
import org.quavetor.app.network.CommApi
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi
import org.quavetor.app.util.extend.toFriendlyDate
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.ScreenUtil
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.loadImage
import org.quavetor.lib.utils.extends_.logd
import org.quavetor.lib.utils.extends_.toDateText
import org.quavetor.lib.utils.SoftInputUtil
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Description:评论的弹窗
 */
class ReplyDialogFragment : DialogFragment() {

    /**
     * Both factories store the parent under "comment"; only the second adds "comments".
     * onCreateView checks whether that key exists, not its contents, to decide whether to fetch,
     * so passing an empty list shows the empty hint without any request.
     */
    companion object {
        //创建只有参数一的方法
        fun getFragment(comment: Comment): ReplyDialogFragment {

            val fragment = ReplyDialogFragment()

            val bundle = Bundle()
            bundle.putParcelable("comment", comment)

            fragment.arguments = bundle
            return fragment
        }

        fun getFragment(comment: Comment, comments: ArrayList<Comment>): ReplyDialogFragment {

            val fragment = ReplyDialogFragment()

            val bundle = Bundle()
            bundle.putParcelable("comment", comment)
            bundle.putParcelableArrayList("comments", comments)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar is removed here; the width is set again in onResume.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
    }

    /**
     * Assigned in onCreateView from the arguments and read by loadComments and comment(), so
     * neither may run before onCreateView.
     */
    private lateinit var comment: Comment

    /**
     * Every click, text and layout listener reaches its views through this, so it must be assigned
     * before any of them can fire.
     */
    private lateinit var contentView: View

    /**
     * checkEmpty reads its data, so it is created before the first checkEmpty call at the end of
     * onCreateView.
     */
    private lateinit var commentAdapter: BaseQuickAdapter<Comment, BaseViewHolder>

    //是否显示表情
    private var needShowEmoji = false

    //软键盘监听
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Styles the dialog window before inflation; it does nothing when dialog is null.
        initWindow()

        // The !! throws if the fragment was built without the "comment" argument, so it should be
        // created through getFragment.
        comment = arguments?.getParcelable<Comment>("comment")!!

        contentView = layoutInflater.inflate(R.layout.dialog_reply, null)
        contentView.rv_reply.layoutManager = LinearLayoutManager(context)
        // Starts empty and is filled only from a passed "comments" list; otherwise loadComments
        // replaces it later.
        val list = mutableListOf<Comment>()

        if (arguments != null) {
            if (arguments!!.containsKey("comments")) {
                val parcelableArrayList = arguments?.getParcelableArrayList<Comment>("comments")
                // The !! throws if the key exists but maps to null.
                list.addAll(parcelableArrayList!!)
            }
        }
        // Each row binds the avatar, name, emoji-rendered content, relative time and like state;
        // the reply count view is always hidden in this dialog.
        commentAdapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment, list) {
            override fun convert(helper: BaseViewHolder, item: Comment) {

                val itemView = helper.itemView
                //头像
                itemView.iv_head_comment.loadImage(this@ReplyDialogFragment, item.photo, R.drawable.img_default_head, isRond = true)
                //昵称
                itemView.tv_name_comment.text = item.nickname
                // On any exception while rendering emoji codes, the raw content is shown instead,
                // so one bad entry cannot break its row.
                try {
                    EmojiUtil.handlerEmojiText(itemView.tv_content, item.content, activity)
                } catch (e: Exception) {
                    itemView.tv_content.text = item.content
                }
                //时间
                itemView.tv_time.text = item.created_at.toFriendlyDate()
                //回复总数
                itemView.tv_reply_count.visibility = View.GONE
                //点赞数
                val res = if (item.liked()) {
                    // liked() on the item chooses the filled icon; like() switches to it after a
                    // successful request.
                    R.drawable.ic_liked
                } else {
                    R.drawable.ic_like
                }
                itemView.rb_like_comment.drawableLeft(res)

                itemView.rb_like_comment.text = item.praise_num.toString()

                // The listener is set again on every bind, so a recycled row always likes the item
                // it currently shows.
                itemView.rb_like_comment.onClick {//喜欢
                    like(itemView.rb_like_comment, item)
                }
            }

        }
        contentView.rv_reply.adapter = commentAdapter

        //订阅输入框变化
        contentView.et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Send is enabled by the untrimmed length, so whitespace-only text enables it;
                // comment() trims before sending.
                contentView.tv_send.isEnabled = s.length > 0
            }

        })

        contentView.tv_send.onClick {//发送
            comment()
        }

        contentView.iv_close.onClick {
            dismiss()
        }
        // Tapping the root, outside the content, closes the dialog.
        contentView.ll_root.onClick {
            dismiss()
        }
        // This empty handler takes the clicks inside the content, so they do not reach ll_root and
        // close the dialog.
        contentView.ll_content.onClick {
            //消费掉
        }

        //订阅输入框变化
        contentView.et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                contentView.tv_send.isEnabled = s.length > 0
            }

        })
        //表情键盘的点击效果
        contentView.et_content.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Focusing the input hides the panel, so the panel and keyboard are not shown
                // together.
                if (hasFocus) {
                    contentView.fl_emoji.visibility = View.GONE//隐藏表情面板
                }
            }

        }

        //表情点击
        contentView.iv_emoji.onClick {
            // Panel open: close it, clear the flag and bring the keyboard back; the icon shows
            // ic_emoji while typing and ic_input while the panel is open.
            if (contentView.fl_emoji.visibility == View.VISIBLE) {//显示表情, 切换表情
                contentView.fl_emoji.visibility = View.GONE
                needShowEmoji = false
                contentView.iv_emoji.setImageResource(R.drawable.ic_emoji)
                SoftInputUtil.showSoftInput(activity, contentView.et_content)
            } else {//显示文本
                // The flag is set before the keyboard is hidden, so the layout listener opens the
                // panel when it sees the keyboard close; the 300 ms post also opens it if no such
                // layout change arrives.
                needShowEmoji = true
                contentView.iv_emoji.setImageResource(R.drawable.ic_input)
                SoftInputUtil.hideSoftInput(activity, contentView.et_content)
                contentView.fl_emoji.postDelayed({
                    contentView.fl_emoji.visibility = View.VISIBLE
                }, 300)
            }
        }

        //没有传入回复列表时加载
        if (arguments != null) {
            // Replies are fetched only when no list was passed in.
            if (!arguments!!.containsKey("comments")) {
                loadComments()
            }
        }

        //初始化显示
        checkEmpty()
        return contentView
    }


    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        //表情
        val text_fragment = childFragmentManager.beginTransaction()

        // replace keeps a single FaceFragment in fl_emoji each time the view is created.
        text_fragment.replace(R.id.fl_emoji, FaceFragment.Instance().apply {
            setListener(object : FaceFragment.OnEmojiClickListener {
                override fun onEmojiClick(data: Emoji?) {
                    if (data != null) {
                        // selectionStart is -1 when the field has no cursor, so the emoji is
                        // appended; otherwise it goes in at the cursor, so "ab" with the cursor at
                        // 1 becomes "a", the emoji, then "b".
                        val index = contentView.et_content.selectionStart
                        val editable = contentView.et_content.editableText
                        if (index < 0) {
                            editable.append(data.content)
                        } else {
                            editable.insert(index, data.content)
                        }
                    }
                    displayTextView()
                }

                // Text ending in "]" that contains "[" loses everything from the last "[" to the
                // end as one emoji code, whatever the cursor; for "hi[ab]", lastIndexOf gives 2
                // and delete(2, 6) leaves "hi". Any other text loses one character through a
                // simulated DEL key.
                override fun onEmojiDelete() {
                    val text = contentView.et_content.text.toString()
                    if (text.isEmpty())
                        return

                    if ("]" == text.substring(text.length - 1, text.length)) {
                        val index = text.lastIndexOf("[")
                        // With no "[" the trailing "]" is treated as plain text and deleted alone.
                        if (index == -1) {

                            val action = KeyEvent.ACTION_DOWN
                            val code = KeyEvent.KEYCODE_DEL
                            val event = KeyEvent(action, code)
                            // A DEL key-down sent to the field removes the character before the
                            // cursor, the same as a hardware backspace.
                            contentView.et_content.onKeyDown(KeyEvent.KEYCODE_DEL, event)
                        } else//删除整个表情
                            contentView.et_content.text.delete(index, text.length)
                    } else {
                        val action = KeyEvent.ACTION_DOWN
                        val code = KeyEvent.KEYCODE_DEL
                        val event = KeyEvent(action, code)
                        contentView.et_content.onKeyDown(KeyEvent.KEYCODE_DEL, event)
                    }

                    displayTextView()
                }
            })
        }).commit()

        //软件盘打开监听
        keyboardListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout of the activity window and infers the keyboard state from how
            // much of the window is hidden.
            override fun onGlobalLayout() {
                // The listener can still fire while the fragment has no activity; it then only
                // logs.
                if (activity != null) {
                    //获取View可视区域的bottom
                    val rect = Rect()
                    activity!!.window.decorView.getWindowVisibleDisplayFrame(rect)
                    val rootBottom = activity!!.window.decorView.rootView.height
                    // The keyboard counts as open when more than a third of the root height lies
                    // below the visible frame: with a root of 1920, a bottom of 1100 hides 820 >
                    // 640 (open), while a bottom of 1800 hides 120 (closed).
                    if (rootBottom - rect.bottom > rootBottom / 3) {//键盘显示
                        "软键盘：显示 $needShowEmoji".logd()
                        //隐藏表情
                        contentView.fl_emoji.visibility = View.GONE
                        // An open keyboard always hides the panel and resets the icon to the emoji
                        // button.
                        contentView.iv_emoji.setImageResource(R.drawable.ic_emoji)
                        contentView.fl_emoji.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_out))
                    } else {//键盘隐藏
                        "软键盘：隐藏 $needShowEmoji".logd()
                        // The flag is consumed, so later layouts with the keyboard closed do not
                        // reopen the panel unless the emoji button asks again.
                        if (needShowEmoji) {
                            needShowEmoji = false
                            contentView.fl_emoji.visibility = View.VISIBLE
                        }
                    }
                } else {
                    "软键盘：activity = null".logd()
                }
            }
        }
        // The listener sits on the activity's decor view, which outlives this view, so
        // onDestroyView must remove it.
        activity!!.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
    }

    override fun onDestroyView() {
        // Removes the same instance that was added; the safe calls let this run even without an
        // activity.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        keyboardListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume: screen width and wrap-content height, after the dialog window
        // exists.
        dialog?.window?.setLayout(ScreenUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun initWindow() {

        // The transparent background lets the layout draw its own background, and bottom gravity
        // with the animation style makes the dialog rise from the bottom edge.
        if (dialog != null) {
            dialog.window!!.run {
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setWindowAnimations(R.style.WindowBottomAnimation)
                //设置dialog宽度铺满屏幕，高度自适应
                val attributes = attributes
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                setAttributes(attributes)
            }
        }
    }

    private fun displayTextView() {
    }

    /**
     * On success the local count goes up, FabulousStatus becomes 1, and the button text and icon
     * change in place without rebinding; on failure only a toast shows the error.
     */
    fun like(rb_like_comment: TextView, comment: Comment) {
        CommApi.likeComment(
                comment.comment_id!!, comment.uid!!)
                .request(childFragmentManager, {
                    //成功
                    //更新评论的点赞数
                    comment.praise_num++
                    comment.FabulousStatus = 1
                    rb_like_comment.text = comment.praise_num.toString()
                    // The points request is fire-and-forget: both callbacks are empty, so its
                    // result never changes the toast or the UI.
                    val object1 = JsonObject()
                    object1.addProperty("from_component", AppConfig.FROM_COMPONENT)
                    object1.addProperty("extend", AppConfig.EXTEND)
                    object1.addProperty("remarks", "点赞评论增加积分")
                    object1.addProperty("point", AppCookie.getLikePoints())
                    //增加积分
                    PointApi.editPoints(AppConfig.getHeadersStr(context), object1, object : DataResponse {
                        override fun onSuccess(content: String?) {

                        }

                        override fun onFailer(error: String?) {

                        }
                    })

                    ToastUtil.showToast("点赞成功")
                    rb_like_comment.drawableLeft(R.drawable.ic_liked)
                }, {
                    ToastUtil.showToast(it.message)
                })
    }

    /**
     * Fetches the replies by news_id and the parent comment_id.
     */
    private fun loadComments() {

        CommApi.getAllComments(
                comment.news_id!!, comment.comment_id).request({
            // An empty result keeps the current rows rather than clearing them.
            if (it.isNotEmpty()) {
                commentAdapter.replaceData(it!!)
            }
            // checkEmpty runs on success and on failure, so the hint and height always match the
            // adapter after a load.
            checkEmpty()
        }, {
            checkEmpty()
        })
    }

    private fun checkEmpty() {
        //显示空的效果
        contentView.tv_empty.visibility = if (commentAdapter.data.isNotEmpty()) View.GONE else View.VISIBLE
        // More than 4 rows fixes the list at half the screen height, e.g. 960 px on a 1920 px
        // screen, so the dialog stops growing; nothing resets it if the rows later drop.
        if (commentAdapter.data.size > 4) {
            contentView.rv_reply.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight() / 2)
        }

    }

    private fun comment() {

        val s = contentView.et_content.text.toString()
        // The reply is tied to the parent through parent_id, to_uid and to_nickname, and takes the
        // photo and name from the signed-in user.
        val newsInfo = Comment()
        newsInfo.news_id = comment.news_id
        newsInfo.photo = UserManager.getPhoto()
        newsInfo.nickname = UserManager.getNickname()
        newsInfo.content = s.trim()
        newsInfo.to_nickname = comment.nickname
        newsInfo.to_uid = comment.uid
        newsInfo.parent_id = comment.comment_id
        // The timestamp is local device time turned into text.
        newsInfo.created_at = System.currentTimeMillis().toDateText()

        // On success the input is cleared, points are requested, and the list is reloaded so the
        // new reply comes from the server rather than being added locally.
        CommApi.addComment(newsInfo)
                .request(childFragmentManager, {
                    contentView.et_content.setText("")
                    //积分
                    val object1 = JsonObject()
                    object1.addProperty("from_component", AppConfig.FROM_COMPONENT)
                    object1.addProperty("extend", AppConfig.EXTEND)
                    object1.addProperty("remarks", "发布评论增加积分")
                    object1.addProperty("point", AppCookie.getCommentPoints())
                    //增加积分
                    PointApi.editPoints(AppConfig.getHeadersStr(context), object1, object : DataResponse {
                        override fun onSuccess(content: String?) {

                        }

                        override fun onFailer(error: String?) {

                        }
                    })
                    //刷新
                    loadComments()
                    // The event carries the parent comment, not the new reply.
                    EventBus.getDefault().post(CommentSuccessEvent(comment))
                }, {
                    // On failure the input keeps its text, so the user can send again.
                    ToastUtil.showToast(it.message)
                })
    }

}

/*
 * Shows the user's disclose activity feed as a paged, pull-to-refresh list of Dynamic items.
 * Refresh and load-more both go through loadData, which fetches the page in mPageIndex, hands
 * results to putData and then switches the pager between content and empty. onViewBind draws each
 * row from its type code and attaches its own nested comment list, which collapses to three
 * entries when longer. An EventBus edit-success event resets to the first page and reloads.
 */
package org.quavetor.app.ui

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.TextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.item_disclose_dynamic.view.*
import kotlinx.android.synthetic.main.item_reply.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.event.CommentSuccessEvent
import org.quavetor.app.event.EditDynamicSuccessEvent
import org.quavetor.app.model.Comment
import org.quavetor.app.model.Dynamic
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.EmojiUtil2
import org.quavetor.app.util.extend.toFriendlyDate
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.drawableRight
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Rows use item_disclose_dynamic. Paging state (mPageIndex, mData, pagerManger) comes from
 * BaseListFragment.
 */
class DiscloseDynamicFragment : BaseListFragment<Dynamic>() {
    override fun getItemParams() = ItemParams(R.layout.item_disclose_dynamic)

    override fun initViews() {
        super.initViews()
        setTitle("报料动态")
        // Tints the toolbar title and the navigation icon to match the theme. The icon is only
        // tinted when both it and the host activity exist.
        view!!.findViewById<TextView>(R.id.toolbarTitle).apply { CommUtils.setTitleTextColor(this) }
        view!!.findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon?.let {
                activity?.let { it1 -> CommUtils.changeDrawableColor(it, it1) }
            }
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
        // Load-more moves to the next page, while refresh returns to PAGE_START. Either way the
        // following loadData call uses the updated mPageIndex.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPageIndex++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = CommConstants.PAGE_START
                loadData()
            }
        })
        // Makes the first request as soon as the views are ready, with no user pull needed.
        loadData()
    }

    /**
     * Binds one row. Every toggled view is first hidden, then the type branch re-shows only its
     * own views, so a recycled row keeps nothing from its previous item.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewBind(helper: BaseViewHolder, item: Dynamic) = with(helper.itemView) {
        iv_head.loadImage(this@DiscloseDynamicFragment, item.photo, R.drawable.img_default_head, isRond = true)
        iv_pic.loadImage(this@DiscloseDynamicFragment, item.cover_map)
        // The cover image is hidden when cover_map is null or empty.
        iv_pic.isVisible = !TextUtils.isEmpty(item.cover_map)
        tv_name.text = item.nickname
        tv_desc.text = "我: ${item.burst_content}"
        tv_date.text = item.created_at.toFriendlyDate()
        tv_status.setTextColor(AppUtil.getThemeColor())
        tv_option.setTextColor(AppUtil.getThemeColor())
        // The option button opens the detail screen for types 1 and 6 and the editor for type 2.
        // Other types do nothing, though the button is hidden for them anyway.
        tv_option.onClick {
            when (item.type) {
                1, 6 -> DiscloseDetailActivity.start(activity!!, item.news_id)
                2 -> CreateDiscloseActivity.start(activity!!, item.news_id)
            }
        }
        tv_reply.setTextColor(AppUtil.getThemeColor())
        tv_reply.onClick {
            DiscloseDetailActivity.start(activity!!, item.news_id)
        }

        tv_option.isVisible = false
        tv_reply.isVisible = false
        ll_status.isVisible = false
        tv_liked_me.isVisible = false
        tv_my_publish.isVisible = false
        when (item.type) {
            1 -> {
                tv_option.isVisible = true
                ll_status.isVisible = true
                tv_status.text = "审核通过: "
                tv_reason.text = item.notice
                tv_option.text = "查看"
            }
            2 -> {
                // Type 2 with status 2 shows the failure notice and offers re-editing. Any other
                // status shows a pending label, clears the reason and hides the option.
                if (item.status == 2) {
                    tv_option.isVisible = true
                    tv_status.text = "审核失败: "
                    tv_reason.text = item.notice
                } else {
                    tv_option.isVisible = false
                    tv_status.text = "审核中..."
                    tv_reason.text = ""
                }
                ll_status.isVisible = true
                tv_option.text = "重新编辑"
            }
            // Types 3, 4, 5 and 7 reuse tv_liked_me with a different label and left icon. Types 5
            // and 7 also reveal the reply button.
            3 -> {
                tv_liked_me.isVisible = true
                tv_liked_me.text = "赞了我"
                tv_liked_me.drawableLeft(R.drawable.ic_like)
            }
            4 -> {
                tv_liked_me.isVisible = true
                tv_liked_me.text = "反对我"
                tv_liked_me.drawableLeft(R.drawable.ic_dislike)
            }
            5 -> {
                tv_reply.isVisible = true
                tv_liked_me.isVisible = true
                tv_liked_me.drawableLeft(R.drawable.ic_message)
                tv_liked_me.text = "评论我"
            }
            6 -> {
                tv_option.isVisible = true
                tv_status.text = "状态更新:"
                ll_status.isVisible = true
                tv_reason.text = "已处理"
                tv_option.text = "查看"
            }
            7 -> {
                tv_reply.isVisible = true
                tv_liked_me.isVisible = true
                tv_liked_me.drawableLeft(R.drawable.ic_message)
                tv_liked_me.text = "回复我"
            }
        }

        when {
            // A new adapter and layout manager are created on every bind, so the nested list
            // always reflects this item's comments.
            item.comment.isNotEmpty() -> {
                rv_comments.isVisible = true
                rv_comments.layoutManager = LinearLayoutManager(activity)
                val adapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_reply) {
                    override fun convert(helper: BaseViewHolder, item: Comment) {
                        helper.itemView.apply {
                            val creator = item.nickname
                            val replyTo = item.to_nickname + ": "
                            // A comment counts as a reply only when parent_id is non-empty and not
                            // "0". For example, parent_id "0" or "" gets the comment wording, and
                            // "12" gets the reply wording.
                            val action = if (!TextUtils.isEmpty(item.parent_id) && !TextUtils.equals("0", item.parent_id)) " 回复 " else " 评论 "
                            // If the emoji formatter throws, the same parts are joined as plain
                            // text so the row still shows something.
                            try {
                                EmojiUtil2.handlerText(tv_message, item.content, activity, creator, action, replyTo)
                            } catch (e: Exception) {
                                tv_message.text = creator + action + replyTo + item.content
                            }
                        }
                    }
                }
                rv_comments.adapter = adapter
                // Only lists longer than three comments get the expand control. The saved expended
                // flag decides whether a rebound row starts collapsed or full.
                if (item.comment.size > 3) {
                    ll_more.isVisible = true
                    if (!item.expended) {
                        tv_more.text = "查看全部"
                        tv_more.drawableRight(R.drawable.ic_arrow_down_gray2)
                        adapter.replaceData(item.comment.take(3))
                    } else {
                        tv_more.text = "关闭全部"
                        tv_more.drawableRight(R.drawable.ic_arrow_up_gray2)
                        adapter.replaceData(adapter.data.take(3))
                        adapter.replaceData(item.comment)
                    }
                    // Toggle between the first three comments and the full list
                    ll_more.onClick {
                        // The list always has more than three comments here, so a size of exactly
                        // 3 means it is collapsed. With 5 comments, a tap shows 5 and sets
                        // expended to true, and the next tap shows 3 and sets it to false.
                        if (adapter.data.size == 3) {
                            adapter.replaceData(item.comment)
                            item.expended = true
                            tv_more.text = "关闭全部"
                            tv_more.drawableRight(R.drawable.ic_arrow_up_gray2)
                        } else {
                            adapter.replaceData(item.comment.take(3))
                            tv_more.text = "查看全部"
                            item.expended = false
                            tv_more.drawableRight(R.drawable.ic_arrow_down_gray2)
                        }
                    }
                } else {
                    ll_more.isVisible = false
                    // Three or fewer comments are shown in full. The take(3) leaves them
                    // unchanged.
                    adapter.replaceData(item.comment.take(3))
                }

            }
            else -> {
                ll_more.isVisible = false
                rv_comments.isVisible = false
            }
        }

    }

    /**
     * Opens the reply dialog for the given comment in the child fragment manager.
     */
    private fun showReply(comment: Comment) {
        ReplyDialogFragment.getFragment(comment).show(childFragmentManager, "replyDialog")
    }

    private fun loadData() {
        // Requests the page in mPageIndex. Both callbacks stop the refresh and load-more
        // indicators first, so the spinner clears on success and on failure.
        CommApi.getDynamicList(mPageIndex)
                .request({ datas ->
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    // A page shorter than PAGE_SIZE marks the end of data. For example, with a
                    // PAGE_SIZE of 10, a page of 7 disables further load-more, and an empty page
                    // does the same.
                    if (datas.isNotEmpty()) {
                        putData(datas!!)
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(datas.size < CommConstants.PAGE_SIZE)
                    } else {
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
                    }
                    // Runs after putData so the empty check sees the updated mData.
                    checkEmpty()
                }, {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    // On failure the error message is shown as a toast, and the already loaded
                    // list stays in place.
                    ToastUtil.showToast(it.message)
                    checkEmpty()
                })
    }

    /**
     * Delivered on the main thread because it touches views. After an edit, the list returns to
     * the first page so the edited item's new state is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditDynamicSuccess(successEvent: EditDynamicSuccessEvent) {
        mPageIndex = CommConstants.PAGE_START
        loadData()
    }

    private fun checkEmpty() {
        // Shows the empty state when mData is null or has no items, and the list content
        // otherwise.
        if (mData.isNullOrEmpty()) {
            pagerManger.showEmpty()
        } else {
            pagerManger.showContent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentSuccess(event: CommentSuccessEvent) {
    }
}

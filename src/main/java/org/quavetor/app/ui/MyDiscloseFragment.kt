/*
 * Shows the user's own disclose posts as a paged, pull-to-refresh list, with a header banner for
 * the newest activity on them. Pages come from loadData, which passes results to putData and sets
 * the no-more-data flag. loadOneDynamic refills the banner on resume, on refresh and after an
 * EditDynamicSuccessEvent. Rows use the shared disclose binding but show a delete icon in place of
 * the collect button. EventBus handlers keep mData in step with likes, dislikes, collect changes
 * and deletions, matching rows by news_id and refreshing only the changed row.
 */
package org.quavetor.app.ui

import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.item_disclose.view.*
import kotlinx.android.synthetic.main.layout_list.*
import kotlinx.android.synthetic.main.top_my_disclose.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DeleteDiscloseSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.EditDynamicSuccessEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.ViewBinder
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.ui.SingleFmActivity
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.widget.CommDialog
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor

class MyDiscloseFragment : BaseListFragment<Disclose>() {
    override fun getItemParams() = ItemParams(R.layout.item_disclose)
    /**
     * Set in getTopView. loadOneDynamic reads it, so the base class must have inflated the header
     * before that method runs, or the lateinit access throws.
     */
    private lateinit var topView: View

    override fun initViews() {
        super.initViews()
        setTitle("我的报料")
        CommUtils.setTitleTextColor(toolbarTitle)
        toolbar.navigationIcon?.let { activity?.let { it1 -> CommUtils.changeDrawableColor(it, it1) } }

        toolbar.inflateMenu(R.menu.menu_camera)

        toolbar.menu.findItem(R.id.ab_clear).icon?.let { activity?.let { it1 -> CommUtils.changeDrawableColor(it, it1) } }
        // Any menu item opens the create screen. Returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener {
            startActivity<CreateDiscloseActivity>()
            false
        }

        refresh_layout?.setEnableLoadMore(true)
        refresh_layout?.setEnableRefresh(true)
        refresh_layout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more asks for the next page number. Refresh resets the page to PAGE_START
                // and also reloads the header banner.
                mPageIndex++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = CommConstants.PAGE_START
                loadData()
                loadOneDynamic()
            }
        })
        loadData()
    }

    override fun onResume() {
        super.onResume()
        loadOneDynamic()
    }

    override fun getTopView(): View? {
        topView = layoutInflater.inflate(R.layout.top_my_disclose, null)
        topView.tv_top_tip.textColor = AppUtil.getThemeColor()
        return topView
    }

    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
        with(helper.itemView) {
            iv_delete.visibility = View.VISIBLE
            tv_collect.visibility = View.GONE
            iv_delete.onClick { showDeleteDialog(item) }
        }
    }

    private fun loadData() {
        request(CommApi.getMyDiscloses(mPageIndex), {
            // Both callbacks stop the refresh and load-more animations, whichever gesture started
            // the request, and then update the empty view.
            refresh_layout?.finishRefresh()
            refresh_layout?.finishLoadMore()
            if (it.isNotEmpty()) {
                putData(it!!)
                // A short page marks the end of the list. For example, with a PAGE_SIZE of 10 and
                // 7 items returned, no further load-more is offered. An empty or null result ends
                // paging as well.
                refresh_layout?.setNoMoreData(it.size < CommConstants.PAGE_SIZE)

            } else {
                refresh_layout?.setNoMoreData(true)
            }
            checkEmpty()
        }, {
            refresh_layout?.finishRefresh()
            refresh_layout?.finishLoadMore()
            ToastUtil.showToast(it.message)
            checkEmpty()
        })
    }

    /**
     * 投稿动态成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditDynamicSuccess(successEvent: EditDynamicSuccessEvent) {
        loadOneDynamic()
    }

    private fun loadOneDynamic() {
        // The click listener is attached again on each call and opens the full activity list.
        topView.tv_disclose_dynamic.onClick {
            SingleFmActivity.start(activity!!, DiscloseDynamicFragment::class.java)
        }
        request(CommApi.getNewOneDynamic(), {
            // A null result hides the banner and clears its text. Otherwise the type code chooses
            // the message. Type 2 is split by status: status 2 gives the failed message, and any
            // other status gives the still-under-review message. Unknown types get a generic
            // notice.
            val string = if (it != null) {
                topView.ll_top_view.visibility = View.VISIBLE
                when (it.type) {
                    1 -> "您的报料审核成功！"
                    2 -> {
                        if (it.status == 2) "您的报料审核失败！" else "您的报料正在审核中..."
                    }
                    3 -> it.f_nickname + "赞成了您的报料！"
                    4 -> it.f_nickname + "反对了您的报料！"
                    5 -> it.f_nickname + "评论了您的报料：" + it.comment_content
                    6 -> "您的报料已被处理！"
                    7 -> it.f_nickname + "回复了您的评论：" + it.comment_content
                    else -> "有最新动态！"

                }
            } else {
                topView.ll_top_view.visibility = View.GONE
                ""
            }
            topView.tv_disclose_dynamic.text = string
        })
    }

    private fun checkEmpty() {
        if (mData.isEmpty()) {
            pagerManger.showEmpty()
        } else {
            pagerManger.showContent()
        }
    }

    /**
     * 删除报料提示
     */
    internal fun showDeleteDialog(disclose: Disclose) {
        CommDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("是否删除此报料？")
            .setCancelButton("否", null)
            .setConfirmButton("是", object : CommDialog.OnClickListener {
                override fun onClick(dialog: CommDialog?) {
                    delete(disclose)
                }
            })
            .show()
    }

    /**
     * 删除 报料
     */
    private fun delete(disclose: Disclose) {
        // news_id is asserted non-null. On success the row is not removed here. The posted
        // DeleteDiscloseSuccessEvent reaches deleteSuccessEvent in this fragment, which removes
        // the row, and it also reaches any other subscribers.
        val observable = CommApi.deleteDisclose(disclose.news_id!!)
        request(observable, childFragmentManager, {
            ToastUtil.showToast("删除成功")
            mEventBus.post(DeleteDiscloseSuccessEvent(disclose))
        }, { ToastUtil.showToast(it.message) })
    }


    /**
     * 赞
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        // Matching by news_id rather than by identity lets an event from another screen update
        // this list's own copy. If the item is not in the list, nothing changes.
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        disclose?.apply {
            ViewBinder.letDiscloseLiked(this)
            mAdapter.notifyItemChanged(mData.indexOf(this))
        }
    }

    /**
     * 不赞
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        disclose?.apply {
            ViewBinder.letDiscloseDisliked(this)
            mAdapter.notifyItemChanged(mData.indexOf(this))
        }
    }

    /**
     * 删除 报料
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        disclose?.apply {
            // The position is taken before removal because indexOf returns -1 once the item is
            // gone.
            val indexOf = mData.indexOf(this)
            mData.remove(this)
            mAdapter.notifyItemRemoved(indexOf)
        }
    }

    /**
     * 收藏状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        disclose?.apply {
            // Only the collect status is copied from the event's item.
            this.collectionStatus = event.disclose.collectionStatus
        }
        mAdapter.notifyItemChanged(mData.indexOf(disclose))
    }
}

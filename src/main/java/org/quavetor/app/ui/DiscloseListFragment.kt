/*
 * Shows a list of Disclose items from CommApi in one of two modes chosen by the integer "type"
 * argument: a hot list with a tinted toolbar and pull-to-refresh, or a search list with the
 * toolbar hidden. initViews reads the arguments, configures the SmartRefreshLayout and starts the
 * first loadData. Both loadData and search hand results to the base list through putData, and
 * checkEmpty then switches the pager between its empty and content states. Main-thread EventBus
 * handlers match items by news_id to keep the shown list in step with like, dislike, delete and
 * collection changes.
 */
package org.quavetor.app.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DeleteDiscloseSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.ViewBinder
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty

/**
 * 热门
 */

class DiscloseListFragment : BaseListFragment<Disclose>() {
    /**
     * Defaults to 0, and any value other than TYPE_HOT or TYPE_SEARCH makes loadData request
     * nothing.
     */
    private var type: Int = 0
    /**
     * Passed to getHotDiscloses. It stays empty when the fragment comes from getFragment, because
     * only getBundle stores it.
     */
    private var special_column_id: String = ""

    companion object {
        val TYPE_HOT = 1001
        val TYPE_SEARCH = 1002
        /**
         * Stores only the type. getBundle also adds the column id but returns a Bundle that the
         * caller must attach as arguments.
         */
        fun getFragment(type: Int): DiscloseListFragment {
            val fragment = DiscloseListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        fun getBundle(type: Int, special_column_id: String): Bundle {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("special_column_id", special_column_id)
            return bundle
        }
    }

    override fun getItemParams(): ItemParams {
        return ItemParams(R.layout.item_disclose)
    }

    override fun initViews() {
        super.initViews()
        // The elvis fallbacks cover a fragment created without arguments.
        type = arguments?.getInt("type", 0) ?: 0
        special_column_id = arguments?.getString("special_column_id", "") ?: ""
        when (type) {
            TYPE_HOT -> {
                setTitle("热门")
                // The view!! calls here and below assume the fragment's view already exists when
                // they run.
                CommUtils.setTitleTextColor(view!!.findViewById<TextView>(R.id.toolbarTitle))
                val navigationIcon: Drawable? = view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon
                if (navigationIcon != null && activity != null) {
                    CommUtils.changeDrawableColor(navigationIcon, activity!!)
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(true)
            }
            TYPE_SEARCH -> hideToolBar()
        }
        // Neither the hot list nor a search is paged by the server, so there is no next page to load.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPageIndex++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh resets the page counter to PAGE_START before reloading.
                mPageIndex = CommConstants.PAGE_START
                loadData()
            }
        })
        loadData()
    }

    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
    }

    private fun loadData() {
        // Both modes request the same hot endpoint with special_column_id. Typed queries go
        // through search instead.
        val from: Observable<List<Disclose>?>? = when (type) {
            TYPE_HOT, TYPE_SEARCH -> CommApi.getHotDiscloses(special_column_id)
            else -> null
        }
        if (from != null) {
            from.request({
                // Both finish calls run on every outcome, so whichever indicator is active stops.
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                if (it.isNotEmpty()) {
                    putData(it!!)
                    // A response holding fewer than PAGE_SIZE items marks the footer as having no
                    // more data.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(it.size < CommConstants.PAGE_SIZE)
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
                }
                checkEmpty()
            }, {
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                // On failure the current items are kept and the error message is toasted.
                // checkEmpty then chooses the page state.
                ToastUtil.showToast(it.message)
                checkEmpty()
            })
        }
    }

    /**
     * Shows the loading page first. An empty result or an error clears the old items so stale
     * results do not remain, and checkEmpty then shows the empty page. The refresh layout is not
     * touched here.
     */
    fun search(key: String) {
        pagerManger.showLoading()
        CommApi.searchDisclose(key).request({
            if (it.isNotEmpty()) {
                putData(it!!)
            } else {
                clearData()
            }
            checkEmpty()
        }, {
            clearData()
            checkEmpty()
        })
    }

    /**
     * Reads mData, the base class's list, so the check also reflects items removed by
     * deleteSuccessEvent.
     */
    private fun checkEmpty() {
        if (mData.isEmpty()) {
            pagerManger.showEmpty()
        } else {
            pagerManger.showContent()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        // find takes the first item with the same news_id. When nothing matches, nothing is
        // updated or redrawn.
        mData.find { it.news_id == event.disclose.news_id }?.apply {
            ViewBinder.letDiscloseLiked(this)
            mAdapter.notifyItemChanged(mData.indexOf(this))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        mData.find { it.news_id == event.disclose.news_id }?.apply {
            ViewBinder.letDiscloseDisliked(this)
            mAdapter.notifyItemChanged(mData.indexOf(this))
        }
    }

    /**
     * 删除成功处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        mData.find { it.news_id == event.disclose.news_id }?.apply {
            // The position is taken before removal because indexOf would return -1 afterwards.
            // notifyItemRemoved needs the old position to animate the right row.
            val p: Int = mData.indexOf(this)
            mData.remove(this)
            mAdapter.notifyItemRemoved(p)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        mData.find { it.news_id == event.disclose.news_id }?.apply {
            // Only collectionStatus is copied from the event's item, and the local item's other
            // fields stay as they are.
            collectionStatus = event.disclose.collectionStatus
        }
        // The position is looked up again after the apply block rather than reusing the found
        // item.
        mAdapter.notifyItemChanged(mData.indexOf(mData.find { it.news_id == event.disclose.news_id }))
    }
}

/*
 * Provides an abstract list screen. initViews adds optional views into the layout_list containers,
 * sets up a page-state manager on ll_content, and builds a MultiDelegateAdapter over mData. It
 * then registers item layouts from getItemParams and hands row binding to onViewBind. Subclasses
 * supply rows through putData, resetData or clearData, which change mData and refresh the adapter
 * only after initViews has set mInited.
 */
package org.quavetor.lib.ui

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.componentslib.R
import com.hss01248.pagestate.PageListener
import com.hss01248.pagestate.PageManager
import kotlinx.android.synthetic.main.layout_list.*

import org.quavetor.lib.constant.CommConstants

abstract class BaseListFragment<T> : BaseFragment() {
    protected var mPageIndex = CommConstants.PAGE_START
    protected lateinit var mAdapter: MultiDelegateAdapter<T>
    protected lateinit var pagerManger: PageManager
    protected var mData = arrayListOf<T>()
    /**
     * Set true only as the last step of initViews; initedRun checks it, so data calls made earlier
     * just change mData.
     */
    var mInited = false

    abstract fun getItemParams(): ItemParams

    override fun getLayoutId(): Int {
        return R.layout.layout_list
    }

    open fun getTopView(): View? {
        return null
    }

    open fun getBottomView(): View? {
        return null
    }

    override fun initViews() {
        hideToolBar()

        getTopView()?.apply {
            ll_top.addView(this)
        }
        getBottomView()?.apply {
            ll_bottom.addView(this)
        }

        initStateView()

        mAdapter = MultiDelegateAdapter(mData)

        getTopScrollView()?.apply {
            mAdapter.addHeaderView(this)
        }

        getBottomScrollView()?.apply {
            mAdapter.addFooterView(this)
        }

        rv_content.layoutManager = getLayoutManager()
        rv_content.adapter = mAdapter

        val itemParams = getItemParams()
        // A non-null layoutId registers one layout for every row; otherwise each (type, layout)
        // pair is registered, and rows then need MultiItemEntity to report their type.
        itemParams.layoutId?.apply {
            mAdapter.registerItemType(this)
        } ?: let {
            mAdapter.registerItemType(itemParams.params)
        }
        // convert calls the lateinit binder, so this must be set before any row is bound.
        mAdapter.setViewBinder(this::onViewBind)
        // Pull-to-refresh and load-more start disabled; setRefreshEnabled turns refresh back on.
        refresh_layout.setEnableRefresh(false)
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setPrimaryColors(Color.WHITE)
        mInited = true
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    private fun initStateView() {
        pagerManger = PageManager.generate(ll_content, true, object : PageListener {
            override fun onRetry(view: View?) {
                errorRetry()
            }
        })
    }

    open fun errorRetry() {}

    open fun onViewBind(helper: BaseViewHolder, item: T) {

    }

    open fun getTopScrollView(): View? {
        return null
    }

    open fun getBottomScrollView(): View? {
        return null
    }

    fun clearData() {
        mData.clear()
        initedRun {
            mAdapter.notifyDataSetChanged()
        }
    }

    fun putData(data: List<T>) {
        // Only the first page replaces the list: with 10 rows at PAGE_START, putData of 5 leaves
        // 5; once mPageIndex has moved on, it leaves 15.
        if (mPageIndex == CommConstants.PAGE_START) {
            mData.clear()
        }
        mData.addAll(data)
        initedRun {
            mAdapter.notifyDataSetChanged()
        }
    }

    fun resetData(data: List<T>) {
        mData.clear()
        mData.addAll(data)
        initedRun {
            mAdapter.notifyDataSetChanged()
        }
    }

    protected fun setRefreshEnabled(enabled: Boolean) {
        refresh_layout.setEnableRefresh(enabled)
    }

    protected fun hideToolBar() {
        toolbar.visibility = View.GONE
    }

    class ItemParams {
        var layoutId: Int? = null
        var params: List<Pair<Int, Int>> = arrayListOf()

        constructor(layoutId: Int?) {
            this.layoutId = layoutId
        }

        /**
         * Passes a null layoutId so initViews takes the pair branch; called with no pairs, it
         * registers no types at all.
         */
        constructor(vararg holderParams: Pair<Int, Int>) : this(null) {
            this.params = holderParams.asList()
        }
    }
}

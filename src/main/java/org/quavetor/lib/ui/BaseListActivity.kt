/*
 * Builds a list screen on the layout_list layout. It has optional fixed views above and below the
 * list, an optional header and footer that scroll with the items, and a page-state manager over
 * the content area. A MultiDelegateAdapter backed by mData shows the items. initViews wires these
 * parts together from the subclass hooks. putData and clearData then change mData and refresh the
 * whole adapter. Pull-to-refresh and load-more are switched off.
 */
package org.quavetor.lib.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseViewHolder
import com.example.componentslib.R
import com.hss01248.pagestate.PageListener
import com.hss01248.pagestate.PageManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseListActivity<T> : BaseActivity(R.layout.layout_list) {

    /**
     * Passed to the adapter in initViews; putData and clearData change this list in place and then
     * notify the adapter.
     */
    protected var mData: ArrayList<T> = ArrayList()
    /**
     * Assigned only in initViews, so calling putData or clearData before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mAdapter: MultiDelegateAdapter<T>
    lateinit var pagerManger:PageManager

    /**
     * Describes item layouts in one of two ways: a single layout id, or a list of int pairs that
     * is passed on to the adapter. The vararg constructor leaves layoutId null.
     */
    class ItemParams {
        var layoutId: Int? = null
        var params: List<Pair<Int, Int>> = mutableListOf()

        constructor(layoutId: Int?) {
            this.layoutId = layoutId
        }

        constructor(vararg holderParams: Pair<Int, Int>) {
            params = holderParams.asList()
        }
    }

    abstract fun getItemParams(): ItemParams

    open fun getBottomScrollView(): View? {
        return null
    }

    open fun getTopView(): View? {
        return null
    }

    open fun getTopScrollView(): View? {
        return null
    }

    open fun getBottomView(): View? {
        return null
    }

    override fun initViews() {

        // Top and bottom views sit outside the RecyclerView and stay fixed, unlike the header and
        // footer added to the adapter below.
        getTopView()?.also {
            findViewById<LinearLayout>(R.id.ll_top).addView(it)
        }
        getBottomView()?.also {
            findViewById<LinearLayout>(R.id.ll_bottom).addView(it)
        }
        initStateView()
        mAdapter = MultiDelegateAdapter(mData)
        getTopScrollView()?.also {
            mAdapter.addHeaderView(it)
        }
        getBottomScrollView()?.also {
            mAdapter.addFooterView(it)
        }
        findViewById<RecyclerView>(R.id.rv_content).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        val viewParams = getItemParams()
        // A non-null layoutId takes precedence, and params is then ignored.
        if (viewParams.layoutId != null) {
            mAdapter.registerItemType(viewParams.layoutId!!)
        } else {
            mAdapter.registerItemType(viewParams.params)
        }
        mAdapter.setViewBinder { helper, item ->
            onViewBind(helper, item)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)//是否启用下拉刷新功能
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)//是否启用上拉加载功能

    }
    private fun initStateView() {
        // Wraps ll_content so that its retry action calls the errorRetry hook, which does nothing
        // unless a subclass overrides it.
        pagerManger = PageManager.generate(
                findViewById<LinearLayout>(R.id.ll_content),
                false,
                object : PageListener {
                    override fun onRetry(p0: View?) {
                        errorRetry()
                    }

                }
        )


    }

    fun putData(data: List<T>) {
        // Appends rather than replaces, so call clearData first to show a fresh page. Each change
        // refreshes the whole list.
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
    }

    fun clearData() {
        mData.clear()
        mAdapter.notifyDataSetChanged()
    }

    open fun errorRetry(){

    }

    open fun onViewBind(helper: BaseViewHolder, item: T) {}

}

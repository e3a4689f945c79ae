/*
 * Shows a live room's goods as a list and closes itself when the user taps above it or picks a
 * goods. onViewCreated wires the list and a loading state, then onActivityCreated reads the live
 * id from the arguments and fetches the goods. A successful fetch rebuilds the whole item list on
 * the main thread, and a failure shows an error row whose tap fetches again. Buy and explanation
 * taps are handed to the host activity through LiveRoomInterface before the fragment pops itself.
 */
package com.ixnevex.fc.android.elive.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveGoodsTitle
import com.ixnevex.fc.android.elive.view.NoNestedRecyclerView
import com.ixnevex.fc.android.elive.view.OutTouchView
import com.ixnevex.fc.android.elive.viewbinder.LiveGoodsBinder
import com.ixnevex.fc.android.elive.viewbinder.LiveGoodsTitleBinder
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.utils.SizeUtils
import me.bravanex.android.rvhelper.adapter.OnErrorClickListener
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter
import me.bravanex.android.rvhelper.decoration.SimpleDivider

class LiveGoodsFragment : BaseLiveFragment() {
    companion object {
        @JvmStatic
        fun newInstance(liveId: Long): LiveGoodsFragment {
            // The id travels in the arguments bundle, so it is still there when the system
            // recreates the fragment.
            return LiveGoodsFragment().apply {
                val bundle = Bundle()
                bundle.putLong("live_id", liveId)
                arguments = bundle
            }
        }
    }

    private var mLiveId: Long = 0L
    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view reuses the
     * same adapter and items.
     */
    private val mAdapter: DelegateAdapter<MultiTypeAdapter> by lazy { DelegateAdapter(MultiTypeAdapter(Items())) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.elive_fragment_live_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The transparent strip above the list acts as a dismiss area: the tap is reported to the
        // tracker, then back press closes the fragment.
        requireView().findViewById<OutTouchView>(R.id.top_placeholder)
            .setOnClickListener {
                AutoTrackerAgent.onViewClick(it)
                activity?.onBackPressed()
            }
        initRecyclerView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments the id falls back to 0L, and the fetch still runs with it.
        mLiveId = arguments?.getLong("live_id") ?: 0L
        getGoods(mLiveId)
    }

    private fun initRecyclerView() {

        val dp2px = SizeUtils.dp2px(context, 15F)
        // The loading row shows until getGoods answers with error, empty or data.
        mAdapter.loading()
        mAdapter.setOnErrorClickListener(object : OnErrorClickListener {
            override fun onErrorClick() {
                mAdapter.loading()
                getGoods(mLiveId)
            }
        })
        mAdapter.adapter.register(LiveGoods::class.java, LiveGoodsBinder(
            {
                // the room is told first: once the list is popped the fragment has no activity
                (activity as? LiveRoomInterface)?.onBuyNow()
                activity?.onBackPressed()
            },
            {
                // An empty explanation key skips the switch, but the list still closes.
                if (!TextUtils.isEmpty(it))
                    (activity as? LiveRoomInterface)?.switchExplanation(it)
                activity?.onBackPressed()
            }
        ))
        mAdapter.adapter.register(LiveGoodsTitle::class.java, LiveGoodsTitleBinder())
        requireView().findViewById<NoNestedRecyclerView>(R.id.recycler_view).apply{
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(SimpleDivider(Color.parseColor("#E5E5E5"))
                .setDividerHeight(2)
                .setMarginStart(dp2px)
            )
            adapter = mAdapter
        }

    }

    /**
     * Request and subscription run on io and results arrive on the main thread. The disposable is
     * cleared in onDestroyView, so a late answer never touches a destroyed view.
     */
    private fun getGoods(liveId: Long) {
        val disposable =
            SaasApi.service.getLiveGoods(liveId, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val data = it.data?.data
                    if (data == null) {
                        mAdapter.error()
                        return@subscribe
                    }
                    if (data.isEmpty()) {
                        mAdapter.empty()
                    }
                    // The cast lets the list be rebuilt in place instead of swapping the adapter's
                    // items.
                    val items = mAdapter.adapter.items as Items
                    items.clear()
                    val size = data.size
                    for ((index, goods) in data.withIndex()) {
                        // Numbers count down from the list size, so 3 goods get 3, 2, 1.
                        goods.num = size - index
                        items.add(goods)
                    }
                    // With 3 goods and the second one hot, the final order is Title(1), a copy of
                    // goods 2, Title(2), goods 1 (3), goods 2 (2), goods 3 (1).
                    items.add(0, LiveGoodsTitle(2))
                    // The first hot goods is copied to the top under its own title
                    var hot: LiveGoods? = null
                    for (goods in data) {
                        if (goods.isHot == 1) {
                            hot = goods.cloneGoods()
                            // Only the first hot goods is copied, and clearing its flag means the
                            // entry left in the main list is no longer marked hot.
                            goods.isHot = 0
                            break
                        }
                    }
                    if (hot != null) {
                        items.add(0, hot)
                        items.add(0, LiveGoodsTitle(1))
                    }
                    // A full refresh is needed because every row may have moved.
                    mAdapter.notifyDataSetChanged()
                }, {
                    it.printStackTrace()
                    mAdapter.error()
                })
        mDisposable.add(disposable)
    }
}

/*
 * Shows a live room's intro and a paged list of text-and-image posts in one RecyclerView.
 * onViewCreated builds the adapter and wires the PageHelper callbacks; onActivityCreated then
 * reads the arguments written by newInstance and requests the current page, so both are ready
 * before the first request. Each request runs on an IO thread and hands its Page to setImgTxtData
 * on the main thread. setImgTxtData passes the result to PageHelper, whose listeners from initPage
 * rebuild or extend the shared Items list and switch the DelegateAdapter between loading, empty,
 * error and load-more states. If the host activity lacks the image-text function, the list shows
 * only the intro.
 */
package com.ixnevex.fc.android.elive.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.LiveInfo
import com.ixnevex.fc.android.elive.pojo.LiveInfoInterface
import com.ixnevex.fc.android.elive.pojo.LivePicHead
import com.ixnevex.fc.android.elive.pojo.Page
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.ixnevex.fc.android.elive.transferee.transfer.Transferee
import com.ixnevex.fc.android.elive.viewbinder.ImgTxt1Binder
import com.ixnevex.fc.android.elive.viewbinder.ImgTxt24Binder
import com.ixnevex.fc.android.elive.viewbinder.ImgTxtNBinder
import com.ixnevex.fc.android.elive.viewbinder.LiveInfoBinder
import com.ixnevex.fc.android.elive.viewbinder.LivePicHeadBinder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.elive_fragment_live_info.view.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.page.PageHelper
import me.bravanex.android.devkit.page.PageModel
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter
import me.bravanex.android.rvhelper.adapter.ext.OnLoadMoreListener

class LiveInfoFragment : BaseLiveFragment() {


    private var mIntro: String? = null
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var mLiveId: Long = 0

    private val mAdapter by lazy { DelegateAdapter(MultiTypeAdapter(Items()), true) }
    /**
     * SIZE is the page size here and in each request, so the two must agree.
     */
    private val mPageHelper by lazy { PageHelper<LiveInfoInterface>(SIZE, 1) }
    private val mTransfer by lazy { Transferee.getDefault(context) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.elive_fragment_live_info, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        initAdapter()
        initPage()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mLiveId = arguments?.getLong("live_id") ?: 0
        mIntro = arguments?.getString("intro")
        getImgTxtList(mLiveId, mPageHelper.currentPage)
    }

    private fun initAdapter() {

        // index: 0 = single image, 1 = two or four images, 2 = other counts
        mAdapter.adapter.register(TxtImgLive::class.java).to(
            ImgTxt1Binder(mTransfer),
            ImgTxt24Binder(mTransfer),
            ImgTxtNBinder(mTransfer)
        ).withLinker {_, item: TxtImgLive ->
            return@withLinker when(item.getImgCount()) {
                // Binder indices follow the order passed to to(...); a post with no images also
                // uses ImgTxt1Binder, and one with 3 images falls to else and uses ImgTxtNBinder.
                0, 1 -> 0
                2, 4 -> 1
                else -> 2
            }
        }

        mAdapter.adapter.register(LiveInfo::class.java, LiveInfoBinder())
        mAdapter.adapter.register(LivePicHead::class.java, LivePicHeadBinder())
        // Both retry paths re-request the current page; the error-click path shows the loading
        // state first.
        mAdapter.setOnFailRetryListener { getImgTxtList(mLiveId, mPageHelper.currentPage) }

        mAdapter.setOnErrorClickListener {
            mAdapter.loading()
            getImgTxtList(mLiveId, mPageHelper.currentPage)
        }

        // view!! holds only because initAdapter is called from onViewCreated, when the view
        // already exists.
        view!!.recycler_view.layoutManager = LinearLayoutManager(context)
        view!!.recycler_view.addOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoadMore() {
                getImgTxtList(mLiveId, mPageHelper.currentPage)
            }
        })
        view!!.recycler_view.adapter = mAdapter
        // Shows the loading state until the first result reaches the PageHelper listeners.
        mAdapter.loading()
    }

    /**
     * Resets PageHelper before fetching, so the request uses its reset page.
     */
    fun refreshImgTxt() {
        mPageHelper.refresh()
        getImgTxtList(mLiveId, mPageHelper.currentPage)
    }

    private fun setImgTxtData(imgTxtPage: Page<TxtImgLive>?) {
        // 获取到分页数据了并且是不为空的
        if (imgTxtPage == null || imgTxtPage.data == null) {
            // A missing page or missing data counts as a failed load.
            mPageHelper.error()
            return
        }

        val model = PageModel<LiveInfoInterface>()
        model.data = imgTxtPage.data
        // A missing total page count becomes 0.
        model.total = imgTxtPage.totalPage?.toInt() ?: 0

        mPageHelper.load(model)
    }

    private fun initPage() {
        mPageHelper.setClearDataListener {
            (mAdapter.adapter.items as Items).clear()
        }
            .setOnEmptyListener {
                mAdapter.empty()
            }
            .setOnFirstFailListener {
                mAdapter.error()
            }
            .setOnLoadMoreFailListener {
                mAdapter.moreFail()
            }
            .setOnNoMoreDataListener {
                mAdapter.moreComplete()
            }
            .setOnAddDataListener { list, clear ->
                if (clear) {
                    // On a clear load the list is rebuilt in this order: optional LiveInfo, then
                    // LivePicHead, then the posts.
                    val items = mAdapter.adapter.items as Items
                    items.clear()
                    // 根据条件添加简介的头部内容
                    if (haveIntroFuc()) {
                        val info = LiveInfo()
                        info.richText = mIntro
                        items.add(info)
                    }
                    items.add(LivePicHead())
                    items.addAll(list)

                    mAdapter.notifyDataSetChanged()

                } else {
                    // lastPos is read before addAll, so the inserted range starts at the first new
                    // row; with 22 rows and 20 new posts, rows 22 to 41 are inserted.
                    val lastPos = mAdapter.adapter.itemCount
                    val items = mAdapter.adapter.items as Items
                    items.addAll(list)
                    mAdapter.notifyItemRangeInserted(lastPos, list.size)
                }
            }
    }

    private fun haveIntroFuc(): Boolean {
        val liveRoom = activity as? LiveRoomInterface
        // Returns false when the activity does not implement LiveRoomInterface.
        return liveRoom?.haveIntroFunction() ?: false
    }

    private fun getImgTxtList(liveId: Long, page: Int) {
        val liveRoom = activity as? LiveRoomInterface
        // Without the image-text function no request is made, and the list shows at most the
        // intro.
        if (liveRoom == null || !liveRoom.haveImgTxtFunction()) {
            if (!haveIntroFuc()) return
            val items = mAdapter.adapter.items as Items
            // Stops the intro from being re-added on later scroll or retry calls once it is
            // already the first row.
            if (!items.isEmpty() && items[0] is LiveInfo) return

            items.clear()
            val info = LiveInfo()
            info.richText = mIntro
            items.add(info)

            mAdapter.notifyDataSetChanged()

            // Ends load-more so the scroll listener stops asking for pages.
            mAdapter.moreComplete()
            return
        }
        val disposable = SaasApi.service.getImgTxtList(liveId, page, SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response with a null inner data list is sent on as null, so it is handled the
                // same as a network error.
                if (it.data?.data != null) {
                    setImgTxtData(it.data)
                } else {
                    setImgTxtData(null)
                }
            }, {
                it.printStackTrace()
                setImgTxtData(null)
            })
        // The subscription goes into the inherited mDisposable with the fragment's other
        // subscriptions.
        mDisposable.add(disposable)
    }

    companion object {

        private const val SIZE = 20

        @JvmStatic
        fun newInstance(liveId: Long, intro: String?): LiveInfoFragment {
            val fragment = LiveInfoFragment()
            val bundle = Bundle()
            bundle.putLong("live_id", liveId)
            // A null intro is stored as an empty string.
            bundle.putString("intro", intro ?: "")
            fragment.arguments = bundle
            return fragment
        }
    }
}

/*
 * Shows a refreshable, paged feed of disclose posts under a header. It runs in one of two modes,
 * set by whether the json_parameter argument holds a specID. Without one, getDiscloseColumn loads
 * the columns, builds a tab per column and loads the selected column's newest and hot posts. With
 * one, the tabs and column info are hidden and the newest, hot and own posts load for that id.
 * getTopScrollView must run before initViews, which dereferences the lateinit headerView it
 * assigns. The EventBus handlers keep the main list and the one-item hot list in step with changes
 * made elsewhere, matching posts by news_id.
 */
package org.quavetor.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.devkit.TmDevkit

import de.hdodenhof.circleimageview.CircleImageView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.DiscloseApplication
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DeleteDiscloseSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.ConfigResult
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.SyncLocationManager
import org.quavetor.app.util.ViewBinder
import org.quavetor.app.util.extend.checkLogin
import com.pelbelio.news.mobile.live_xm.view.NoSpaceTextView
import org.quavetor.app.widget.ScaleTransitionPagerTitleView
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.ui.SingleFmActivity
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class DiscloseHomeFragment : BaseListFragment<Disclose>() {

    //当前分类在列表的索引
    var currentSpecialColumnIndex = 0
    //当前分类的ID
    var currentSpecialColumnId = -1
    //分类集合
    var specialColumns= arrayListOf<SpecialColumn>()
    /**
     * Adapter for the hot list in the header, created in initViews and given at most one post by
     * getHotDiscloses. The event handlers read its data, so an event arriving before initViews has
     * run throws.
     */
    private lateinit var hotAdapter:BaseQuickAdapter<Disclose, BaseViewHolder>
    /**
     * Set only by getTopScrollView; any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var headerView:View
    //专题ID
    var specID:String?=null
    override fun getLayoutId() = R.layout.layout_home_list

    override fun getItemParams()= ItemParams(R.layout.item_disclose)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Both inits run before super.onCreate, so they are in place before the base class's
        // creation work. activity!! throws if the fragment is not attached.
        TmDevkit.init(activity!!)
        DiscloseApplication.init(activity!!.application)
        super.onCreate(savedInstanceState)

    }


    override fun initViews() {
        super.initViews()
        setTitle("关键词搜索")
        val tvTitle=requireView().findViewById<TextView>(R.id.toolbarTitle)
        CommUtils.setTitleTextColor(tvTitle,TMSharedPUtil.getTMThemeColor(context))
        //按主题色设置发布按钮背景
        val themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context))
        // The cast requires the layout to give ivPublishDisclose a GradientDrawable background,
        // otherwise it throws ClassCastException. The tinted drawable is the same object that is
        // assigned back below.
        val gradientDrawable = requireView().findViewById<ImageView>(R.id.ivPublishDisclose).background as GradientDrawable
        gradientDrawable.setColor(themeColor)
        requireView().findViewById<ImageView>(R.id.ivPublishDisclose).background = gradientDrawable
        //获取title并设置
        arguments?.let {
            // A non-empty title argument replaces the default title set above; a missing or empty
            // one leaves it.
            if (it.containsKey("title")){
               val title=it.getString("title")
                if (!TextUtils.isEmpty(title)){
                    setTitle(title)
                }
            }
        }
        pagerManger.showContent()

        arguments?.let {
            // Malformed JSON makes Gson throw here. A missing specID key leaves specID null, which
            // selects the column mode below. For example, {"specID": 12} sets it to "12", since
            // asString converts the number.
            val jsonParam=it.getString("json_parameter")
            if (!jsonParam.isNullOrEmpty()){
                val jsonElement = Gson().fromJson(jsonParam, JsonObject::class.java)
                //读取专题ID
                if (jsonElement.has("specID")){
                    specID=jsonElement.get("specID").asString

                }
            }
        }
        //更换搜索框内的图片颜色
        requireView().findViewById<ImageView>(R.id.ivHomeNotification).drawable.also {
            // The notification and logo icons are tinted through the activity overload, and the
            // search icon with the theme colour string. Each tint is skipped while no activity is
            // attached.
            if (activity!=null){
                CommUtils.changeDrawableColor(it,activity!!)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivHomeSearch).drawable.also {
            if (activity!=null)
                CommUtils.changeDrawableColor(it,TMSharedPUtil.getTMThemeColor(context))
        }
        requireView().findViewById<ImageView>(R.id.ivHomeDiscloseLogo).drawable.also {
            if (activity!=null)
                CommUtils.changeDrawableColor(it,activity!!)
        }
        //点击爆料进入发布爆料页
        requireView().findViewById<ImageView>(R.id.ivPublishDisclose).onClick {
            activity.checkLogin {
                // specID is passed only when set, so in column mode the create screen gets no
                // extra.
                if (specID.isNullOrEmpty()){
                    startActivity<CreateDiscloseActivity>()
                }else{
                    startActivity<CreateDiscloseActivity>("specID" to specID)
                }
            }
        }
        //点击搜索框
        requireView().findViewById<LinearLayout>(R.id.llSearchDisclose).onClick {
            SingleFmActivity.start(activity!!, SearchDiscloseFragment::class.java)
        }

        //点击通知 显示我的爆料
        requireView().findViewById<ImageView>(R.id.ivHomeNotification).setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            activity.checkLogin {
                SingleFmActivity.start(activity!!, MyDiscloseFragment::class.java)
            }
        }

        //请求一次定位
        SyncLocationManager.getInstance().requestOnceLocation(null)

        // Tapping the header's own-post text opens the same screen as the notification icon.
        headerView.findViewById<TextView>(R.id.tv_my_disclose).onClick {
            activity.checkLogin {
                SingleFmActivity.start(activity!!, MyDiscloseFragment::class.java)
            }
        }
        // In column mode the hot list opens for the selected column, and a tap before any column
        // has loaded does nothing. With a specID it opens for that id.
        headerView.findViewById<NoSpaceTextView>(R.id.tv_hot).onClick {
            if (specID.isNullOrEmpty()){
                if (specialColumns.isNotEmpty()){
                    SingleFmActivity.start(
                        activity!!, DiscloseListFragment::class.java, DiscloseListFragment.getBundle(
                            DiscloseListFragment.TYPE_HOT, specialColumns[currentSpecialColumnIndex].id.toString()
                        )
                    )
                }
            }else{
                SingleFmActivity.start(
                    activity!!, DiscloseListFragment::class.java, DiscloseListFragment.getBundle(
                        DiscloseListFragment.TYPE_HOT, specID!!
                    )
                )
            }
        }
        headerView.findViewById<RecyclerView>(R.id.rv_hot).apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(activity)
            // Rows are bound with the same ViewBinder call as the main list, so a post looks the
            // same in either list.
            hotAdapter = object : BaseQuickAdapter<Disclose, BaseViewHolder>(R.layout.item_disclose) {
                override fun convert(helper: BaseViewHolder, item: Disclose) {
                    ViewBinder.bindDiscloseView(helper, item, this@DiscloseHomeFragment)
                }
            }
            adapter = hotAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.let{
            it.setEnableLoadMore(true)
            it.setEnableRefresh(true)
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page index advances before the request, so getNewestDiscloses asks for
                    // the next page. In this fragment it is reset only by onRefresh.
                    mPageIndex++

                    val specIdStr=if (specID.isNullOrEmpty()){
                        // In column mode with no columns loaded there is no id to ask for, so no
                        // request is sent.
                        if (!specialColumns.isNotEmpty()){
                            return
                        }
                        specialColumns[currentSpecialColumnIndex].id.toString()
                    }else{
                        specID!!
                    }
                    getNewestDiscloses(specIdStr )
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A refresh restarts paging. In column mode it reloads the column list, whose
                    // callback then reloads the newest and hot posts; with a specID the three
                    // loaders are called directly.
                    mPageIndex = CommConstants.PAGE_START
                    if (specID.isNullOrEmpty()){
                        getDiscloseColumn()
                    }else{
                        getNewestDiscloses(specID!!)
                        getMyDiscloses()
                        getHotDiscloses(specID!!)
                    }

                }

            })
        }
        // The mode is decided once here. With no specID, the tabs and column info are shown and
        // filled in after the column list arrives.
        if (specID.isNullOrEmpty()){
            requireView().findViewById<MagicIndicator>(R.id.magic_disclose).visibility= View.VISIBLE
            headerView.findViewById<LinearLayout>(R.id.llSpec).visibility=View.VISIBLE
            getDiscloseColumn()
        }else{
            requireView().findViewById<MagicIndicator>(R.id.magic_disclose).visibility= View.GONE
            headerView.findViewById<LinearLayout>(R.id.llSpec).visibility=View.GONE
            getNewestDiscloses(specID!!)
            getMyDiscloses()
            getHotDiscloses(specID!!)
        }


    }

    /**
     * The own-post preview reloads on every resume, so it reflects posts or logins made on other
     * screens.
     */
    override fun onResume() {
        super.onResume()
        getMyDiscloses()
    }

    override fun getTopScrollView(): View? {
        // Inflated without a parent. The three icons and the tip text are tinted with the theme
        // colour before the view is returned.
        val headerView = layoutInflater.inflate(R.layout.header_disclose_home, null).also {

            it.findViewById<TextView>(R.id.tv_my_disclose_tip).setTextColor(AppUtil.getThemeColor())
            CommUtils.changeDrawableColor(
                it.findViewById<ImageView>(R.id.iv_hot).drawable,
                TMSharedPUtil.getTMThemeColor(it.context)
            )
            CommUtils.changeDrawableColor(
                it.findViewById<ImageView>(R.id.iv_new).drawable,
                TMSharedPUtil.getTMThemeColor(it.context)
            )
            CommUtils.changeDrawableColor(
                it.findViewById<ImageView>(R.id.iv_my_disclose_tip).drawable,
                TMSharedPUtil.getTMThemeColor(it.context)
            )
        }
        // Kept for initViews and the loaders, which look up header views through it.
        this.headerView = headerView
        return headerView
    }



    /**
     * Binds main-list rows with the same ViewBinder call as the hot list.
     */
    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
    }

    /**
     * Reloads the column list and, from the selected column, the tab bar, the column info, the
     * newest and hot posts and the config values. The selection is kept across reloads by id. With
     * columns [5, 8, 9] and currentSpecialColumnId 8 the index becomes 1; if 8 is no longer listed
     * it falls back to 0.
     */
    private fun getDiscloseColumn(){
        val titleDataList= arrayListOf<String>()

        val observable = CommApi.getSpecialColumns()
        request<List<SpecialColumn>>(observable,childFragmentManager,{
            if (isNotEmpty(it)){
                specialColumns.apply {
                    // The list is cleared and refilled in place, since the tab click handlers read
                    // specialColumns by index.
                    clear()
                    addAll(it!!)
                }
                it!!.forEach {
                    titleDataList.add(it.short_title)
                }
               // While no id has been recorded (-1), the index keeps its current value, starting
               // at 0.
               if (currentSpecialColumnId!=-1){
                   val index=specialColumns.indexOfFirst {s->
                       s.id==currentSpecialColumnId
                   }
                   currentSpecialColumnIndex=if (index!=-1) index else 0
               }
                if (specialColumns.size>0){
                    showSpecialColumnInfo(specialColumns[currentSpecialColumnIndex])
                    initSpecialColumnTab(titleDataList)
                    // Recording the id lets the next reload find the same column even if its
                    // position has changed.
                    currentSpecialColumnId= specialColumns[currentSpecialColumnIndex].id
                    getNewestDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    getHotDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    getNoticeText()
                    // Marks the selected tab on the indicator, which was just given a fresh
                    // navigator.
                    requireView().findViewById<MagicIndicator>(R.id.magic_disclose).onPageSelected(currentSpecialColumnIndex)

                }
                // A single column needs no tabs, so the bar is hidden. With more than one, the bar
                // and the column info are shown.
                if (specialColumns.size==1){
                    requireView().findViewById<MagicIndicator>(R.id.magic_disclose).visibility= View.GONE
                }else{
                    requireView().findViewById<MagicIndicator>(R.id.magic_disclose).visibility= View.VISIBLE
                    headerView.findViewById<LinearLayout>(R.id.llSpec).visibility=View.VISIBLE
                }
            }else{
                // An empty result stops the refresh spinner and shows a toast. The previous
                // columns, selection and lists stay as they were.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                ToastUtil.showToast("暂无分类")
            }


        },{
            // On a failed request the spinner stops and the error message is toasted.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            ToastUtil.showToast(it.message)
        })
    }
    /**
     * Fills the header's column block with the given column's logo, title and intro, the intro
     * behind a fixed prefix.
     */
    @SuppressLint("SetTextI18n")
    internal fun showSpecialColumnInfo(specialColumn:SpecialColumn){
        val head = headerView.findViewById<CircleImageView>(R.id.ivSpecialColumnLogo)
        head.loadImage(activity!!, specialColumn.logo, R.drawable.img_default,true,45)
        val tvSpecialColumnName = headerView.findViewById<TextView>(R.id.tvSpecialColumnName)
        tvSpecialColumnName.text=specialColumn.title
        val tvSpecialColumnIntro = headerView.findViewById<TextView>(R.id.tvSpecialColumnIntro)
        tvSpecialColumnIntro.text="简介：${specialColumn.intro}"
    }

    private fun initSpecialColumnTab(titleDataList:ArrayList<String>){
        // Builds a new navigator on each call, with one scaling title per entry of titleDataList
        // and the count read from that same list.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titleDataList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)

                // Unselected tabs use a fixed colour and the selected tab the theme colour. With
                // no indicator drawn, these colours and the scale are the only mark of selection.
                simplePagerTitleView.normalColor =
                    resources.getColor(R.color.color_333033)
                simplePagerTitleView.selectedColor =
                    Color.parseColor(TMSharedPUtil.getTMThemeColor(context))
                simplePagerTitleView.textSize = 18f
                simplePagerTitleView.text = titleDataList[index]
                simplePagerTitleView.setOnClickListener { view ->
                    AutoTrackerAgent.onViewClick(view)
                    // Index and id are updated before autoRefresh, because the refresh reloads the
                    // columns and restores the selection from currentSpecialColumnId.
                    currentSpecialColumnIndex = index
                    currentSpecialColumnId=specialColumns[index].id
                    showSpecialColumnInfo(specialColumns[index])
                    // autoRefresh runs the onRefresh listener set in initViews, so the page index
                    // resets and the lists reload for the new column.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
                    commonNavigator.onPageSelected(index)
                    commonNavigator.notifyDataSetChanged()
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {

                return null
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magic_disclose).navigator = commonNavigator
    }

    /**
     * Always shows the own-post section. It fills the section with the content of the first post
     * returned, or with empty text when logged out or when the list is empty.
     */
    private fun getMyDiscloses() {
        headerView.findViewById<LinearLayout>(R.id.ll_my_discloses).visibility = View.VISIBLE
        if (!UserManager.isLogined()) {
            headerView.findViewById<TextView>(R.id.tv_my_disclose).text = ""
            return
        }
        val observable = CommApi.getMyDiscloses()
        request<List<Disclose>>(observable, { data ->
            headerView.findViewById<TextView>(R.id.tv_my_disclose).text =
                    if (isNotEmpty(data)) data!![0].burst_content else ""
        })
    }

    /**
     * Only the first hot post is shown, and an empty result clears the hot list. A failed request
     * toasts the message and leaves the list unchanged.
     */
    private fun getHotDiscloses(special_column_id:String) {

        val observable = CommApi.getHotDiscloses(special_column_id)
        request<List<Disclose>>(observable, { data ->
            if (isNotEmpty(data))
                hotAdapter.replaceData(data!!.take(1))
            else
                hotAdapter.replaceData(arrayListOf())
        }, {
            ToastUtil.showToast(it.message)
        })
    }

    /**
     * Loads page mPageIndex of the newest posts for the column id and stops both spinners on
     * success. A page shorter than PAGE_SIZE turns load-more off, while a full page keeps it on.
     */
    private fun getNewestDiscloses(special_column_id:String) {

        val observable = CommApi.getNewestDiscloses(mPageIndex,special_column_id)
        request<List<Disclose>>(observable, { data ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            if (isNotEmpty(data)) {
                putData(data!!)

                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.let {
                    it.setNoMoreData(data.size< CommConstants.PAGE_SIZE)
                }
            } else {
                // An empty first page clears the list; an empty later page keeps it. Either way
                // load-more turns off.
                if (mPageIndex == CommConstants.PAGE_START) clearData()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.let {
                    it.setNoMoreData(true)
                }
            }
        }, {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
        })
    }

    /**
     * Stores the config values through AppCookie, substituting empty text or 0 for each missing
     * field; a null result stores nothing. In this fragment it is called only after the column
     * list loads.
     */
    private fun getNoticeText() {
        val observable = CommApi.getConfig()
        request<ConfigResult>(observable, { data ->
            if (data != null) {
                AppCookie.saveNoticeText(data.describe ?: "")
                AppCookie.saveVideoSize(data.videoSize ?: 0)
                AppCookie.saveCommentPoints(data.commentPoints ?: 0)
                AppCookie.saveSharePoints(data.sharePoints ?: 0)
                AppCookie.saveLikePoints(data.likePoints ?: 0)
                AppCookie.saveApprovedPoints(data.approvedPoints ?: 0)
            }
        })
    }

    /**
     * Handlers run on the main thread. Only the first post with a matching news_id is changed in
     * each list. The main adapter's position is the mData index plus one; the hot adapter's is the
     * index itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseLiked(it)
            mAdapter.notifyItemChanged(mData.indexOf(it) + 1)
        }
        hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseLiked(it)
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        // Same lookup and offsets as likedEvent, applying the disliked state instead.
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseDisliked(it)
            mAdapter.notifyItemChanged(mData.indexOf(it) + 1)
        }
        hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseDisliked(it)
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        // The index is read before removal, because indexOf no longer finds the post afterwards;
        // the main adapter's position again adds one.
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            val index = mData.indexOf(it)
            mData.remove(it)
            mAdapter.notifyItemRemoved(index + 1)
        }
        // The hot post is removed from the adapter's own data list and announced at its unshifted
        // index.
        hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            val index = hotAdapter.data.indexOf(it)
            hotAdapter.data.remove(it)
            hotAdapter.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        // Only collectionStatus is copied from the event's post; the other fields of the listed
        // post stay as they were.
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            it.collectionStatus = event.disclose.collectionStatus
            mAdapter.notifyItemChanged(mData.indexOf(it) + 1)
        }
        hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            it.collectionStatus = event.disclose.collectionStatus
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(it))
        }
    }
}

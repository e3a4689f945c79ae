/*
 * Runs a form that creates a new disclosure report or edits an existing one, made of text, a
 * required special column and category, a location, an anonymity flag and attached images or a
 * video. Picked media is inserted just before a trailing add-tile (an Image of type 103) and
 * uploaded at once; each item counts as finished only when its attachment fields are filled and
 * uploadFail is false. publish() checks the fields, refuses while any item is unfinished, builds a
 * Disclose and sends it through create or modify. A newsId argument switches to edit mode and
 * prefills the form, and a specID argument preselects a column.
 */
package org.quavetor.app.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnevex.matisse.Matisse
import com.ixnevex.matisse.MimeType
import com.pelnelix.ventures.devkit.TmDevkit
import com.pelnelix.ventures.devkit.oss.OssConfig
import com.pelnelix.ventures.devkit.oss.Uploader
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.EditDynamicSuccessEvent
import org.quavetor.app.event.VideoResultEvent
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Category
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.Image
import org.quavetor.app.model.Poi
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.BitmapUtil
import org.quavetor.app.util.Glide4Engine
import org.quavetor.app.util.SyncLocationManager
import org.quavetor.app.util.ToolUtil
import org.quavetor.app.widget.ChooseItemBottom
import org.quavetor.app.widget.SelectPhotoBottom
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseFragment
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.jetbrains.anko.sdk25.coroutines.onClick

class CreateDiscloseFragment : BaseFragment() {

    companion object {
        const val REQUEST_POI = 1001
        const val REQUEST_IMAGE = 1002
        const val REQUEST_VIDEO = 1003

        /**
         * Both keys are always written, defaulting to empty strings; initViews treats an empty
         * value the same as a missing key.
         */
        fun getBundle(newsId: String = "", specID: String = "") = Bundle().apply {
            putString("newsId", newsId)
            putString("specID", specID)
        }
    }

    /**
     * Set only when a non-empty newsId arrives; it chooses modifyDisclose over createDisclose and
     * decides whether news_id is carried over.
     */
    private var isEdit: Boolean = false

    /**
     * Kept only so publish() can copy news_id back into the outgoing Disclose in edit mode.
     */
    private var originDisclose: Disclose? = null

    /**
     * Both lists are cached after the first non-empty fetch, so later taps open the picker without
     * another request.
     */
    private var categories: List<Category>? = null
    private var specialColumns: List<SpecialColumn>? = null

    private var selectedPoi: Poi? = null
    private var selectedCategory: Category? = null
    private var selectedSpecialColumn: SpecialColumn? = null

    lateinit var selectPhotoBottom: SelectPhotoBottom

    lateinit var imageAdapter: BaseQuickAdapter<Image, BaseViewHolder>

    /**
     * A limit in megabytes, checked by overSize() against the file length divided by 1024 twice.
     */
    private var videoSizeLimit: Int = 0

    override fun getLayoutId(): Int = R.layout.fragment_create_disclose

    override fun initViews() {
        super.initViews()

        setTitle("新建报料")
        CommUtils.setTitleTextColor(requireView().findViewById<TextView>(R.id.toolbarTitle))

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon?.let { activity?.let { it1 -> CommUtils.changeDrawableColor(it, it1) } }
        }

        // 定位
        SyncLocationManager.getInstance().requestOnceLocation(null)

        ToolUtil.editTextSlide(requireView().findViewById<EditText>(R.id.et_content))

        requireView().findViewById<TextView>(R.id.toolbarRightTextView).apply {
            CommUtils.setTitleTextColor(this)
            onClick {
                publish()
            }
        }

        if (!AppCookie.getNoticeText().isNullOrEmpty())
            requireView().findViewById<TextView>(R.id.tv_notice).text = AppCookie.getNoticeText()

        videoSizeLimit = AppCookie.getVideoSize()
        // A stored value of zero or less falls back to 50 MB; for example, a cookie value of 0
        // gives a 50 MB limit.
        if (videoSizeLimit <= 0) {
            videoSizeLimit = 50
        }

        selectPhotoBottom = SelectPhotoBottom(activity!!).apply {
            setOnSelectListener(PhotoSelectedListener(this@CreateDiscloseFragment))
        }

        requireView().findViewById<TextView>(R.id.tv_special_columns).onClick {
            loadSpecialColumns()
        }

        requireView().findViewById<TextView>(R.id.tv_category).onClick {
            chooseCategory()
        }

        requireView().findViewById<TextView>(R.id.tv_address).onClick {
            with(LocationClickHandler(this@CreateDiscloseFragment)) { onClick(it) }
        }

        // 图片数据
        requireView().findViewById<RecyclerView>(R.id.rv_pics).layoutManager = GridLayoutManager(activity!!, 3)
        // The list starts with only the add-tile; every insertion uses data.size - 1 so the tile
        // stays last, and publish() filters type 103 out.
        requireView().findViewById<RecyclerView>(R.id.rv_pics).adapter = ImageAdapter(this, R.layout.item_pic_create).also {
            imageAdapter = it
            it.replaceData(arrayListOf(Image(103)))
        }

        // A null arguments bundle or a missing key both yield an empty string, which leaves the
        // form in create mode.
        val newsId = arguments?.let {
            if (it.containsKey("newsId")) {
                it.getString("newsId", "")
            } else {
                ""
            }
        } ?: ""
        val specID = arguments?.let {
            if (it.containsKey("specID")) {
                it.getString("specID", "")
            } else {
                ""
            }
        } ?: ""

        if (newsId.isNotEmpty()) {
            isEdit = true
            setTitle("编辑报料")
            loadDisclose(newsId)
        }

        // This call fetches columns and selects the matching id silently; the picker is not shown
        // because specID is non-empty.
        if (specID.isNotEmpty())
            loadSpecialColumns(specID)
    }

    private fun loadDisclose(newsId: String) {
        CommApi.getDiscloseEditDetail(newsId)
            .request(childFragmentManager, onNext = { disclose ->
                if (disclose != null) {
                    // Passing the stored column id makes the fetch preselect that column, the same
                    // path the specID argument uses.
                    loadSpecialColumns(disclose.special_column_id!!)
                    originDisclose = disclose
                    requireView().findViewById<EditText>(R.id.et_content).setText(disclose.burst_content)
                    // The category is rebuilt from category_id and categoryName so publish() can
                    // read selectedCategory.id without the category list having been loaded.
                    requireView().findViewById<TextView>(R.id.tv_category).text = disclose.categoryName!!.also {
                        selectedCategory = Category().apply {
                            id = disclose.category_id!!
                            name = it
                        }
                    }
                    // selectedPoi is always replaced here, even when the address is empty, so
                    // tv_address shows whatever address the server returned.
                    selectedPoi = Poi().apply {
                        address = disclose.address
                    }
                    // Only the value 1 checks the box; any other value leaves it unchecked.
                    requireView().findViewById<CheckBox>(R.id.cb_anonymous).isChecked = disclose.anonymous == 1
                    if (!TextUtils.isEmpty(disclose.address)) {
                        selectedPoi = Poi().apply {
                            address = disclose.address
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tv_address).text = selectedPoi!!.address
                    if (disclose.attchment.isNotEmpty()) {
                        disclose.attchment!!.map {
                            Image(disclose.type!!).apply {
                                path = it.url
                                // Images reuse the server attachment directly, while a video gets
                                // a cover attachment built from cover_map plus its own
                                // videoAttchment, so publish() sees both fields set and needs no
                                // re-upload.
                                when (disclose.type) {
                                    1 -> {
                                        attchment = it
                                    }
                                    2 -> {
                                        attchment = Attchment().apply { url = disclose.cover_map!! }
                                        videoAttchment = it
                                    }
                                }
                                // Progress is forced to 100 because these files are already on the
                                // server.
                                progress = 100
                            }
                        }.toMutableList().let {
                            // The add-tile is appended after the restored items so later
                            // insertions still land before it.
                            it.add(Image(103))
                            imageAdapter.replaceData(it)
                        }
                    }
                } else {
                    // A null detail or a request error closes the host activity, since editing is
                    // impossible without the original.
                    ToastUtil.showToast("获取报料详情失败")
                    activity?.finish()
                }
            }, onError = {
                ToastUtil.showToast(it.message)
                activity?.finish()
            })
    }

    private fun loadSpecialColumns(specID: String = "") {
        // Only the fetch branch uses specID; when the list is already cached the picker opens
        // instead.
        if (specialColumns.isNotEmpty()) {
            showSpecialColumns()
        } else {
            CommApi.getSpecialColumns().request(childFragmentManager, onNext = {
                if (it.isNotEmpty()) {
                    specialColumns = it
                    if (specID.isEmpty()) {
                        showSpecialColumns()
                    } else {
                        // Every matching id overwrites the selection, so with duplicate ids the
                        // last match wins; with no match nothing is selected.
                        for (column in it!!) {
                            if (column.id.toString() == specID) {
                                selectedSpecialColumn = column
                                requireView().findViewById<TextView>(R.id.tv_special_columns).text = column.short_title
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast("暂无分类")
                }
            }, onError = {
                ToastUtil.showToast(it.message)
            })
        }
    }

    private fun chooseCategory() {
        // Same cache-or-fetch pattern as special columns; an empty response shows a toast and
        // leaves categories null, so the next tap fetches again.
        if (categories.isNotEmpty()) {
            showCategory()
        } else {
            CommApi.getDiscloseCategory().request(childFragmentManager, onNext = {
                if (it.isNotEmpty()) {
                    categories = it
                    showCategory()
                } else {
                    ToastUtil.showToast("暂无分类")
                }
            }, onError = {
                ToastUtil.showToast(it.message)
            })
        }
    }

    private fun showCategory() {
        // The picker lists names in the same order as categories, so the returned index maps
        // straight back into that list.
        ChooseItemBottom(activity!!, categories!!.map { it.name }, object : ChooseItemBottom.OnSelectedListener {
            override fun onSelected(index: Int) {
                selectedCategory = categories!![index]
                requireView().findViewById<TextView>(R.id.tv_category).text = selectedCategory!!.name
            }
        }).show()
    }

    private fun showSpecialColumns() {
        ChooseItemBottom(activity!!, specialColumns!!.map { it.short_title }, object : ChooseItemBottom.OnSelectedListener {
            override fun onSelected(index: Int) {
                selectedSpecialColumn = specialColumns!![index]
                requireView().findViewById<TextView>(R.id.tv_special_columns).text = selectedSpecialColumn!!.short_title
            }
        }).show()
    }

    private fun takePhoto() {

    }

    /**
     * 添加图片
     */
    fun pickPhoto() {
        // data includes the add-tile, so the remaining allowance is 10 - size; for example, three
        // images plus the tile give size 4 and allow six more.
        Matisse.from(this@CreateDiscloseFragment)
                .choose(MimeType.ofImage())
                .maxSelectable(9 - imageAdapter.data.size + 1)
                .imageEngine(Glide4Engine())
                .forResult(REQUEST_IMAGE)
    }

    /**
     * 添加视频
     */
    fun pickVideo() {
        Matisse.from(this@CreateDiscloseFragment).choose(MimeType.ofVideo())
            .maxSelectable(1)
            .imageEngine(Glide4Engine())
            .showSingleMediaType(true)
            .forResult(REQUEST_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result changes nothing, so backing out of the location picker keeps the
        // earlier location.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_POI -> {
                if (data != null && data.hasExtra("poi")) {
                    selectedPoi = data.getParcelableExtra("poi") as Poi?
                    requireView().findViewById<TextView>(R.id.tv_address).text = selectedPoi!!.address
                } else {
                    // An OK result without a "poi" extra clears the selection and restores the
                    // placeholder text.
                    requireView().findViewById<TextView>(R.id.tv_address).text = "所在位置".also { selectedPoi = null }
                }
            }
            REQUEST_IMAGE -> {
                val paths = Matisse.obtainPathResult(data)
                if (paths.isNotEmpty()) {
                    // Each path becomes an image item whose upload starts before the batch is
                    // inserted ahead of the add-tile.
                    paths.map {
                        Image(1, it)
                    }.toMutableList().let {
                        for (image in it) {
                            uploadImage(image)
                        }
                        imageAdapter.data.addAll(imageAdapter.data.size - 1, it)
                        imageAdapter.notifyDataSetChanged()
                    }
                } else {
                    ToastUtil.showToast("选择失败")
                }
            }
            REQUEST_VIDEO -> {
                // The video path is read from the "extra_result_video_uri" extra rather than from
                // Matisse.obtainPathResult.
                val videoPath = data!!.getStringExtra("extra_result_video_uri")
                if (videoPath == null || videoPath.isEmpty()) {
                    ToastUtil.showToast("所选视频不正确，请重新选择")
                    return
                }
                arrayListOf(videoPath).let {
                    if (it.isNotEmpty()) {
                        val images = it.map {
                            val mmr = MediaMetadataRetriever()
                            mmr.setDataSource(it)
                            // The frame from frameAtTime becomes the thumbnail, saved as a PNG in
                            // cacheDir under a name built from the current time in milliseconds.
                            val bitmap = mmr.frameAtTime
                            val thumbPath = context!!.cacheDir.absolutePath.let { rootDir ->
                                BitmapUtil.saveBitmap(bitmap, rootDir, "${System.currentTimeMillis()}.png")
                            }
                            // If the thumbnail cannot be saved, the whole result is dropped
                            // without a toast.
                            if (thumbPath.isNullOrEmpty()) {
                                return
                            } else {
                                Image(2, it, thumbPath)
                            }
                        }.toMutableList()
                        var isOverSize = false
                        for (image in images) {
                            // One oversized file rejects the whole batch; with the default 50 MB
                            // limit, a 60 MB video gives 60 > 50 and is refused.
                            if (overSize(image)) {
                                isOverSize = true
                                break
                            }
                        }
                        if (isOverSize) {
                            ToastUtil.showToast("视频过长，上传失败，请控制在${videoSizeLimit}M以内")
                            return
                        }
                        // Each video needs two uploads: the thumbnail through uploadImage and the
                        // video file through uploadVideo, matching the two fields publish()
                        // checks.
                        for (image in images) {
                            uploadImage(image)
                            uploadVideo(image)
                        }
                        imageAdapter.data.addAll(imageAdapter.data.size - 1, images)
                        imageAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtil.showToast("选择失败")
                    }
                }
            }
        }
    }

    private fun overSize(image: Image): Boolean {
        // File.length() returns 0 for a missing file, so such a path passes; a file of exactly
        // 52,428,800 bytes is 50.0 MB, which is not greater than 50 and is accepted.
        val fileSize = File(image.path).length() / 1024.0 / 1024.0
        if (fileSize > videoSizeLimit) {
            return true
        }
        return false
    }

    /**
     * Handles a video delivered as an event with its own screenshot path, applying the same size
     * check and double upload as REQUEST_VIDEO.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: VideoResultEvent) {
        event.run {
            val image = Image(2, videoUrl, videoScreenshot)
            if (overSize(image)) {
                ToastUtil.showToast("视频过长，上传失败，请控制在${videoSizeLimit}M以内")
                // return@run leaves the run block, which is the whole handler body, so nothing is
                // uploaded or inserted.
                return@run
            }
            uploadImage(image)
            uploadVideo(image)
            imageAdapter.data.add(imageAdapter.data.size - 1, image)
            imageAdapter.notifyDataSetChanged()
        }
    }

    fun uploadImage(image: Image) {
        // Clearing uploadFail first lets this method double as a retry, and the row is redrawn so
        // the failed state disappears.
        image.uploadFail = false
        imageAdapter.notifyItemChanged(imageAdapter.data.indexOf(image))
        val config = OssConfig().apply {
            bucket = TmDevkit.getInstance().ossBucketName
            endPoint = TmDevkit.getInstance().ossEndpoint
            stsUrl = TmDevkit.getInstance().ossStsServerUrl
        }
        // A new Uploader is built on every call from the OSS bucket, endpoint and STS URL that
        // TmDevkit holds.
        val uploader = Uploader(context, config)
        // For a video this uploads the thumbnail, named after the text following the last "/" in
        // thumbPath; images upload their own file under getFileName().
        val path = if (image.type == 2) {
            image.thumbPath
        } else {
            image.path
        }
        val fileName = if (image.type == 2) {
            image.thumbPath?.let { it.substring(it.lastIndexOf("/") + 1) }
        } else {
           image.getFileName()
        }
        uploader.upload(fileName, path, UploadImageListener(this, image))
    }

    private fun uploadVideo(image: Image) {
        image.uploadFail = false
        imageAdapter.notifyItemChanged(imageAdapter.data.indexOf(image))
        val config = OssConfig().apply {
            bucket = TmDevkit.getInstance().ossBucketName
            endPoint = TmDevkit.getInstance().ossEndpoint
            stsUrl = TmDevkit.getInstance().ossStsServerUrl
        }
        val uploader = Uploader(context, config)
        // Uploads the original video file under getFileName(), with a separate listener from the
        // thumbnail upload.
        uploader.upload(image.getFileName(), image.path, VideoUploadListener(this, image))
    }

    private fun publish() {
        // Checks run in a fixed order, content first, then column, then category, and only the
        // first failure is shown.
        val content = requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入报料内容")
            return
        }
        if (this.selectedSpecialColumn == null) {
            ToastUtil.showToast("请选择专栏类型")
            return
        }
        if (this.selectedCategory == null) {
            ToastUtil.showToast("请选择报料类型")
            return
        }
        val disclose = Disclose().apply {
            if (isEdit) {
                news_id = originDisclose?.news_id
            }
            photo = UserManager.getPhoto()
            nickname = UserManager.getNickname()
            burst_content = content
            category_id = selectedCategory!!.id
            special_column_id = selectedSpecialColumn!!.id.toString()
            // With no media items the computed type is null, and TYPE_IMAGE is sent instead.
            type = this@CreateDiscloseFragment.type ?: Disclose.TYPE_IMAGE
            // Without a selected location the placeholder text itself is sent as the address.
            address = selectedPoi?.address ?: "所在位置"
            anonymous = if (requireView().findViewById<CheckBox>(R.id.cb_anonymous).isChecked) 1 else 0
        }
        // A size above 1 means at least one media item exists besides the add-tile.
        if (imageAdapter.data.size > 1) {
            imageAdapter.data.filter {
                it.type != 103
            }.map {
                // An image is done once attchment is set; a video also needs videoAttchment, and
                // either kind fails while uploadFail is true.
                if (it.type == 1) {
                    it.attchment != null && !it.uploadFail
                } else {
                    it.attchment != null && it.videoAttchment != null && !it.uploadFail
                }
            }.let {
                var isDone = true
                for (boolean in it) {
                    if (!boolean) {
                        isDone = false
                        break
                    }
                }
                if (!isDone) {
                    ToastUtil.showToast("有资料未上传完成")
                    return
                }
            }
            // data[0] is the first media item because the tile is always last; for a video its
            // attchment holds the thumbnail upload, which becomes the cover.
            val coverMap = imageAdapter.data[0].attchment!!.url
            disclose.cover_map = coverMap
            // Items of type TYPE_IMAGE contribute attchment and items of type TYPE_VIDEO
            // contribute videoAttchment; the tile has no attchment and drops out at the first
            // filter.
            disclose.attchment = imageAdapter.data.asSequence().filter {
                it.attchment != null
            }.map {
                when (it.type) {
                    Disclose.TYPE_IMAGE -> {
                        it.attchment
                    }
                    Disclose.TYPE_VIDEO -> {
                        it.videoAttchment
                    }
                    else -> null
                }
            }.filterNotNull().toList()
        }
        val task = if (isEdit) {
            CommApi.modifyDisclose(disclose)
        } else {
            CommApi.createDisclose(disclose)
        }
        task.request(childFragmentManager, onNext = {
            if (isEdit) {
                // Only an edit posts EditDynamicSuccessEvent, carrying the news_id copied from
                // originDisclose; both outcomes then close the activity.
                EventBus.getDefault().post(EditDynamicSuccessEvent(disclose.news_id!!))
                ToastUtil.showToast("编辑成功")
            } else {
                ToastUtil.showToast("发表成功")
            }
            activity!!.finish()
        }, onError = {
            ToastUtil.showToast(it.message)
        })
    }

    /**
     * The first media item in adapter order decides the type: 1 maps to TYPE_IMAGE, 2 to
     * TYPE_VIDEO, and the 103 tile is skipped, so a list holding only the tile yields null.
     */
    val type: Int?
        get() {
        for (dat in imageAdapter.data) {
            when (dat.type) {
                1 -> return Disclose.TYPE_IMAGE
                2 -> return Disclose.TYPE_VIDEO
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

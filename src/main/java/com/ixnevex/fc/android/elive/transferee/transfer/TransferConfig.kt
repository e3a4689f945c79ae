package com.ixnevex.fc.android.elive.transferee.transfer

import android.support.v7.widget.RecyclerView
import com.ixnevex.fc.android.elive.transferee.loader.GlideImageLoader

/**
 * 大图查看器的参数：图片地址、初始位置、加载器和缩略图所在的列表
 */
class TransferConfig private constructor() {

    var imageLoader: GlideImageLoader? = null
        private set
    var sourceUrlList: List<String> = emptyList()
        private set
    var nowThumbnailIndex = 0
        private set
    var recyclerView: RecyclerView? = null
        private set
    var imageId = 0
        private set

    fun setImageLoader(loader: GlideImageLoader) = apply { imageLoader = loader }

    fun setSourceUrlList(list: List<String>) = apply { sourceUrlList = ArrayList(list) }

    fun setNowThumbnailIndex(index: Int) = apply { nowThumbnailIndex = index }

    fun bindRecyclerView(recyclerView: RecyclerView, imageId: Int) = apply {
        this.recyclerView = recyclerView
        this.imageId = imageId
    }

    companion object {
        @JvmStatic
        fun build() = TransferConfig()
    }
}

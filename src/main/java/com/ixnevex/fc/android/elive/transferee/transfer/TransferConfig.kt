/*
 * Fluent settings for Transferee: each setter returns the same instance, and build() is the only
 * way to create one. Transferee reads the loader, the address list and the starting index when it
 * is shown.
 */
package com.ixnevex.fc.android.elive.transferee.transfer

import android.support.v7.widget.RecyclerView
import com.ixnevex.fc.android.elive.transferee.loader.GlideImageLoader

/**
 * Settings of the picture viewer: picture addresses, starting position and loader (bindRecyclerView keeps no thumbnail
 * list)
 */
class TransferConfig private constructor() {

    var imageLoader: GlideImageLoader? = null
        private set
    var sourceUrlList: List<String> = emptyList()
        private set
    var nowThumbnailIndex = 0
        private set

    fun setImageLoader(loader: GlideImageLoader) = apply { imageLoader = loader }

    /**
     * Copied so later changes to the caller's list do not change what the viewer shows.
     */
    fun setSourceUrlList(list: List<String>) = apply { sourceUrlList = ArrayList(list) }

    fun setNowThumbnailIndex(index: Int) = apply { nowThumbnailIndex = index }

    fun bindRecyclerView(recyclerView: RecyclerView, imageId: Int) = this

    companion object {
        @JvmStatic
        fun build() = TransferConfig()
    }
}

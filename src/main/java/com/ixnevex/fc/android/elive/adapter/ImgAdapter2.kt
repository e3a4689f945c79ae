/*
 * Loads each picture address into imv_iv through Glide, with the request tied to the row's view.
 * updateIfNecessary replaces the whole list, and only when its contents differ.
 */
package com.ixnevex.fc.android.elive.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * Picture grid of an image-text live
 */
class ImgAdapter2(layoutResId: Int) : BaseEasyAdapter<String>(layoutResId) {

    override fun convert(helper: HelperHolder<String>, position: Int, data: String) {
        Glide.with(helper.itemView).load(data).into(helper.getView<ImageView>(R.id.imv_iv))
    }

    /**
     * Refreshes only when the picture addresses change
     */
    fun updateIfNecessary(list: List<String>) {
        // List equality compares element by element, so the same addresses in the same order skip
        // the clear and the full notifyDataSetChanged.
        if (list != mDatas) {
            clearData()
            mDatas.addAll(list)
            notifyDataSetChanged()
        }
    }
}

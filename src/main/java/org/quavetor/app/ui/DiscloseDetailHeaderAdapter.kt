/*
 * Binds image attachments into a quick adapter list. Each row loads its url into iv_image with
 * img_default as the placeholder, and tapping a row opens ImageDetailDialog over all attachment
 * urls.
 */
package org.quavetor.app.ui

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.quavetor.app.R
import org.quavetor.app.model.Attchment
import org.quavetor.app.widget.ImageDetailDialog
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick

class DiscloseDetailHeaderAdapter(
    layoutResId: Int,
    data: List<Attchment>,
    private val fragment: DiscloseDetailFragment
) : BaseQuickAdapter<Attchment, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: Attchment) {
        val view = helper.itemView
        view.findViewById<ImageView>(R.id.iv_image).loadImage(fragment, item.url, R.drawable.img_default)
        view.findViewById<ImageView>(R.id.iv_image).onClick {
            // The urls are collected at tap time rather than bind time, so the dialog reflects the
            // adapter's current data and opens at the tapped row's layout position.
            val images = this@DiscloseDetailHeaderAdapter.data.map { it.url }
            val dialog = ImageDetailDialog(fragment.activity!!)
            dialog.setImages(images, helper.layoutPosition).show()
        }
    }
}

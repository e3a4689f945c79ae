/*
 * Binds each LineUser's userHead into iv_head through GlideApp, applying CropCircleTransformation.
 * The layout defaults to elive_item_line_user.
 */
package com.ixnevex.fc.android.elive.adapter

import android.widget.ImageView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import com.pelnelix.ventures.GlideApp
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * Avatar list of the online viewers
 */
class UserAdapter(layoutResId: Int = R.layout.elive_item_line_user) : BaseEasyAdapter<LineUser>(layoutResId) {

    override fun convert(helper: HelperHolder<LineUser>, position: Int, data: LineUser) {
        val head = helper.getView<ImageView>(R.id.iv_head)
        // elive_default_head shows while the image loads and stays if loading fails, so a row
        // never keeps a recycled row's avatar.
        GlideApp.with(head).load(data.userHead).transform(CropCircleTransformation())
            .placeholder(R.mipmap.elive_default_head).error(R.mipmap.elive_default_head)
            .into(head)
    }
}

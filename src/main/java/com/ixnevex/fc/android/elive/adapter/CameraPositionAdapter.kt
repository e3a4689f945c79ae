/*
 * Binds each LiveStream row by writing its name into tv_name and copying data.isSelected onto the
 * view's selected state. The adapter never changes selection itself, so callers must update
 * isSelected and refresh.
 */
package com.ixnevex.fc.android.elive.adapter

import android.widget.TextView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveStream
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * Camera position list: position name, the selected position highlighted
 */
class CameraPositionAdapter(layoutResId: Int) : BaseEasyAdapter<LiveStream>(layoutResId) {

    override fun convert(helper: HelperHolder<LiveStream>, position: Int, data: LiveStream) {
        val name = helper.getView<TextView>(R.id.tv_name)
        name.text = data.name
        // Set on every bind because rows are recycled; without it a reused row would keep the
        // previous row's highlight.
        name.isSelected = data.isSelected
    }
}

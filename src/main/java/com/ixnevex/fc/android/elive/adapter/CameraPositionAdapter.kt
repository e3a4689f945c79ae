package com.ixnevex.fc.android.elive.adapter

import android.widget.TextView
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveStream
import me.bravanex.android.rvhelper.adapter.BaseEasyAdapter
import me.bravanex.android.rvhelper.adapter.HelperHolder

/**
 * 机位列表：机位名，选中的机位高亮
 */
class CameraPositionAdapter(layoutResId: Int) : BaseEasyAdapter<LiveStream>(layoutResId) {

    override fun convert(helper: HelperHolder<LiveStream>, position: Int, data: LiveStream) {
        val name = helper.getView<TextView>(R.id.tv_name)
        name.text = data.name
        name.isSelected = data.isSelected
    }
}

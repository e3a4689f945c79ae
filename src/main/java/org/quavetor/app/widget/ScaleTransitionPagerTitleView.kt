/*
 * Adds scaling to the parent's colour change: each selection callback lets the parent act first,
 * then sets the scale at once, with no animation.
 */
package org.quavetor.app.widget

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 专栏标题：选中的为选中色并放大，其余为普通色并缩小
 */
class ScaleTransitionPagerTitleView(context: Context?) : ColorTransitionPagerTitleView(context) {

    /**
     * Applied at the next onDeselected; titles that are already shrunk keep the old scale.
     */
    var minScale = 0.75f

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        scaleX = 1.0f
        scaleY = 1.0f
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        scaleX = minScale
        scaleY = minScale
    }
}

/*
 * Adapts BaseQuickAdapter so that one adapter class serves both single-layout and multi-layout
 * lists. Each row's view type comes from MultiItemEntity.itemType or a fixed default, layouts are
 * registered per type, and binding for every row goes to the binder callback.
 */
package org.quavetor.lib.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.util.MultiTypeDelegate

class MultiDelegateAdapter<T> internal constructor(list: List<T>): BaseQuickAdapter<T, BaseViewHolder>(list)  {
    /**
     * Accessing this before setViewBinder throws, so convert fails if rows bind too early.
     */
    lateinit var binder: (BaseViewHolder, T) -> Unit

    init {
        this.setMultiTypeDelegate(object : MultiTypeDelegate<T>() {
            // Items that aren't MultiItemEntity use the single layout registered under DEFAULT_VIEW_TYPE
            override fun getItemType(entity: T): Int {
                return if (entity is MultiItemEntity) entity.itemType else DEFAULT_VIEW_TYPE
            }
        })
    }

    override fun convert(helper: BaseViewHolder, item: T) {
        binder(helper, item)
    }

    /**
     * Each pair's first value is the type returned by getItemType and its second the layout used
     * for that type.
     */
    fun registerItemType(params: List<Pair<Int, Int>>) {
        params.apply {
            this.forEach {
                multiTypeDelegate.registerItemType(it.first, it.second)
            }
        }
    }

    /**
     * Pairs the layout only with DEFAULT_VIEW_TYPE; a MultiItemEntity row still reports its own
     * itemType and does not get this layout.
     */
    fun registerItemType(layoutId: Int) {
        multiTypeDelegate.registerItemType(DEFAULT_VIEW_TYPE, layoutId)
    }

    fun setViewBinder(block: (BaseViewHolder, T) -> Unit) {
        binder = block
    }

    companion object {
        private const val DEFAULT_VIEW_TYPE = -0x00000ff
    }
}

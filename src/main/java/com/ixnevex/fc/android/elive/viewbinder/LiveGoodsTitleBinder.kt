/*
 * Binds a LiveGoodsTitle to a header row with a single TextView, choosing the text from the item's
 * type.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveGoodsTitle

import me.drakeet.multitype.ItemViewBinder

/**
 * Goods group title: 1 hot goods, 2 all goods
 */
class LiveGoodsTitleBinder : ItemViewBinder<LiveGoodsTitle, LiveGoodsTitleBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.elive_binder_live_goods_title, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LiveGoodsTitle) {
        // Only type 1 gets the hot-goods title; every other value, not just 2, shows the all-goods
        // title.
        holder.title.text = if (item.type == 1) "热卖商品" else "全部商品"
    }

    /**
     * The title view is looked up once per inflated row, so binding does no findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
    }
}

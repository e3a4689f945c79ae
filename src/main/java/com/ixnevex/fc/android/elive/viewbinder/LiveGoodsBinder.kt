/*
 * Binds a LiveGoods item to a goods row: the rank or hot label, the picture loaded by Glide, the
 * name, the prices and two buttons. The buy button calls onBuy and then opens the item's external
 * page in H5Activity. The explain button hands the item's interpretUrl to onExplain, leaving
 * playback to the caller.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.pelnelix.ventures.devkit.web.H5Activity

import me.drakeet.multitype.ItemViewBinder

/**
 * Goods: number, picture, name, current/original price; "去购买" opens the goods page, "看讲解" when there is an explainer
 * video
 */
class LiveGoodsBinder(private val onBuy: () -> Unit, private val onExplain: (String?) -> Unit) :
    ItemViewBinder<LiveGoods, LiveGoodsBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.elive_binder_live_goods, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: LiveGoods) {
        // Items whose isHot is 1 show the "热卖" label in place of their number.
        holder.num.text = if (item.isHot == 1) "热卖" else item.num.toString()
        Glide.with(holder.itemView).load(item.goodsImg).into(holder.image)
        holder.name.text = item.goodsName
        holder.price.text = String.format("¥%s", item.price)
        // An empty original price clears the text, since rows are recycled and would otherwise
        // keep a previous item's price.
        holder.originPrice.text = if (TextUtils.isEmpty(item.originPrice)) "" else String.format("¥%s", item.originPrice)
        holder.buy.setOnClickListener {
            // With no external url the tap does nothing, and onBuy is not called either.
            if (!TextUtils.isEmpty(item.goodsExternalUrl)) {
                onBuy()
                H5Activity.start(it.context, item.goodsExternalUrl)
            }
        }
        // Visibility is set on every bind for the same recycling reason; the click listener is
        // attached even while the button is hidden.
        holder.explain.visibility = if (TextUtils.isEmpty(item.interpretUrl)) View.GONE else View.VISIBLE
        holder.explain.setOnClickListener { onExplain(item.interpretUrl) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val num: TextView = itemView.findViewById(R.id.tv_num)
        val image: ImageView = itemView.findViewById(R.id.goods_pic)
        val name: TextView = itemView.findViewById(R.id.tv_title)
        val price: TextView = itemView.findViewById(R.id.new_price)
        val originPrice: TextView = itemView.findViewById(R.id.tv_origin_price)
        val buy: TextView = itemView.findViewById(R.id.buy_now)
        val explain: TextView = itemView.findViewById(R.id.tv_explain)
    }
}

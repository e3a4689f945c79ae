/*
 * Supplies the list row for a LivePicHead item: onCreateViewHolder inflates
 * elive_binder_live_pic_head and onBindViewHolder forwards the item to the holder's bind. The
 * holder reads no fields from the item, so each row shows the layout exactly as inflated.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.LivePicHead

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

class LivePicHeadBinder : ItemViewBinder<LivePicHead, LivePicHeadBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        // Inflated without attaching, since RecyclerView attaches the row itself.
        val root = inflater.inflate(R.layout.elive_binder_live_pic_head, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: LivePicHead
    ) {
        holder.bind(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {

        override val containerView: View?
            get() = itemView

        fun bind(item: LivePicHead) {

        }

    }
}

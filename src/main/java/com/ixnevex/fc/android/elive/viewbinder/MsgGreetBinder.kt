/*
 * Renders a system greeting message as a list row. The binder inflates elive_binder_msg_greet, and
 * each bind copies MsgGreet.content into tv_content, which replaces whatever a recycled holder
 * showed before.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.MsgGreet

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

/**
 * 系统消息 开始语/欢迎语
 */
class MsgGreetBinder : ItemViewBinder<MsgGreet, MsgGreetBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        val root = inflater.inflate(R.layout.elive_binder_msg_greet, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: MsgGreet
    ) {
        holder.bind(item)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {

        override val containerView: View?
            get() = itemView

        fun bind(item: MsgGreet) {
            // The view is looked up again on every bind because the holder caches no view
            // references and keeps no state of its own.
            itemView.findViewById<TextView>(R.id.tv_content).text = item.content
        }
    }
}

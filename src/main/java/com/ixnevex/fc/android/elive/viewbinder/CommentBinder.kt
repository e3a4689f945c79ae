/*
 * A multitype ItemViewBinder for Comment items. It inflates the comment row and fills its two
 * TextViews: the nickname with a trailing full-width colon, and the content. The class is open so
 * subclasses can restyle the name after calling this binding first.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.Comment

import me.drakeet.multitype.ItemViewBinder

/**
 * Viewer comment: nickname + content
 */
open class CommentBinder : ItemViewBinder<Comment, CommentBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.elive_binder_comment, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Comment) {
        // A null userName shows only the colon.
        holder.name.text = String.format("%s：", item.userName ?: "")
        holder.content.text = item.content
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.tv_name)
        val content: TextView = itemView.findViewById(R.id.tv_content)
    }
}

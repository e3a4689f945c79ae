/*
 * Binds an admin comment exactly like a viewer comment, then overwrites the nickname text with a
 * bracketed prefix and a fixed colour.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.graphics.Color

import com.ixnevex.fc.android.elive.pojo.Comment

/**
 * Admin comment: the nickname prefixed with "管理员", shown in a standout colour
 */
class AdminCommentBinder : CommentBinder() {

    override fun onBindViewHolder(holder: ViewHolder, item: Comment) {
        super.onBindViewHolder(holder, item)
        holder.name.text = String.format("[管理员] %s：", item.userName ?: "")
        holder.name.setTextColor(Color.parseColor("#FFD54F"))
    }
}

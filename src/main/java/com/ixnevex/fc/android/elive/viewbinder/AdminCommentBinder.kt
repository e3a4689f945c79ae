package com.ixnevex.fc.android.elive.viewbinder

import android.graphics.Color

import com.ixnevex.fc.android.elive.pojo.Comment

/**
 * 管理员评论：昵称前加“管理员”，以醒目的颜色显示
 */
class AdminCommentBinder : CommentBinder() {

    override fun onBindViewHolder(holder: ViewHolder, item: Comment) {
        super.onBindViewHolder(holder, item)
        holder.name.text = String.format("[管理员] %s：", item.userName ?: "")
        holder.name.setTextColor(Color.parseColor("#FFD54F"))
    }
}

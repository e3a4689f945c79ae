/*
 * Builds one styled line for a comment reply and sets it on the given TextView.
 */
package org.quavetor.app.util

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.sqk.emojirelease.EmojiUtil
import java.io.IOException

object EmojiUtil2 {

    /**
     * 显示“评论人 动作 被回复人: 内容”，两个昵称着色，内容中的表情显示为表情
     */
    @Throws(IOException::class)
    fun handlerText(textView: TextView, content: String?, context: Context?, creator: String?, action: String, replyTo: String) {
        val nameColor = Color.parseColor("#7184A3")
        val text = SpannableStringBuilder()
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text appended right after
        // each name; a null creator adds nothing visible.
        text.append(creator ?: "", ForegroundColorSpan(nameColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.append(action)
        text.append(replyTo, ForegroundColorSpan(nameColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only the content goes through EmojiUtil.decode; the names and the action are appended as
        // they are.
        text.append(EmojiUtil.decode(content))
        textView.text = text
    }
}

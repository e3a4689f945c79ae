/*
 * Callable that waits half a second after being invoked, then bumps a comment's like count on
 * screen, switches its icon to the liked drawable and sends the like points to the points API. Its
 * argument is ignored.
 */
package org.quavetor.app.ui

import android.os.Handler
import android.widget.TextView
import com.google.gson.JsonObject
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.receiver.PointApi
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft

class LikeCommentDelayAction(private val fragment: DiscloseDetailFragment, private val rbLikeComment: TextView) :
        (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        Handler().postDelayed({
            var text: String = rbLikeComment.text.toString()
            // The label is trimmed and parsed, so "12 " becomes 13. A non-numeric label throws
            // NumberFormatException inside the posted runnable.
            rbLikeComment.text = (text.trim().toInt() + 1).toString()
            rbLikeComment.drawableLeft(R.drawable.ic_liked)
            val body = JsonObject()
            body.addProperty("from_component", AppConfig.FROM_COMPONENT)
            body.addProperty("extend", AppConfig.EXTEND)
            body.addProperty("remarks", "点赞评论增加积分")
            body.addProperty("point", AppCookie.getLikePoints())
            PointApi.editPoints(AppConfig.getHeadersStr(fragment.context), body,
                    LikeResponse())

            // The toast appears as soon as the request is sent, without waiting for a response.
            ToastUtil.showToast("点赞成功")
        }, 500)
    }
}

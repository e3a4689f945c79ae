/*
 * Turns a Disclose into a link share and, when the share completes, asks PointApi to add points
 * for it. Title, URL, description and thumbnail come from the Disclose's column title, share URL,
 * burst content and cover map. Implementing () -> Unit lets the instance be passed wherever a
 * no-argument action is expected and run by calling it.
 */
package org.quavetor.app.ui

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.google.gson.JsonObject
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.model.Disclose
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi

// 分享动作
internal class ShareAction(private val fragment: DiscloseDetailFragment, private val disclose: Disclose) : () -> Unit {

    override fun invoke() {
        val share = TMLinkShare()
        share.title = disclose.special_column_title
        share.url = disclose.share_url
        share.description = disclose.burst_content
        share.thumb = disclose.cover_map

        TMShareUtil.getInstance(fragment.activity).shareLink(share, null, object : PlatformActionListener {
            // Points are requested only from this callback, so a failed or cancelled share adds
            // none.
            override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                // 分享成功,添加积分
                val json = JsonObject()
                json.addProperty("from_component", AppConfig.FROM_COMPONENT)
                json.addProperty("extend", AppConfig.EXTEND)
                json.addProperty("remarks", "分享增加积分")
                // The amount comes from AppCookie.getSharePoints() at share time, not from a fixed
                // value here.
                json.addProperty("point", AppCookie.getSharePoints())
                // Request headers are built from the fragment's context at completion time, and
                // the points result is not acted on.
                PointApi.editPoints(AppConfig.getHeadersStr(fragment.context), json, object : DataResponse {
                    override fun onSuccess(content: String?) {
                    }

                    override fun onFailer(error: String?) {
                    }
                })
            }

            override fun onError(platform: Platform?, action: Int, error: Throwable?) {
            }

            override fun onCancel(platform: Platform?, action: Int) {
            }
        })
    }

}

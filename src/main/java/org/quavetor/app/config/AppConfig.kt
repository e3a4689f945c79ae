/*
 * Holds fixed request fields and builds the request header map from the stored user.
 */
package org.quavetor.app.config

import android.content.Context
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

/**
 * 积分接口的配置：来源组件与扩展字段，以及请求头（用户 token 与会员 ID）
 */
object AppConfig {

    const val FROM_COMPONENT = "bursta01"

    const val EXTEND = "disclose"

    fun getHeadersStr(context: Context?): HashMap<String, Any> {
        val headers = HashMap<String, Any>()
        // With a null context or no stored user the map comes back empty; a null token only leaves
        // out the token key, and uid is still set.
        val user = context?.let { TMSharedPUtil.getTMUser(it) } ?: return headers
        headers["uid"] = user.member_id.toString()
        user.token?.let { headers["token"] = it }
        return headers
    }
}

/*
 * Null-tolerant wrappers over devkit login and share: a null context makes toLogin return null and
 * share do nothing.
 */
package com.ixnevex.fc.android.elive.utils

import android.content.Context
import com.pelnelix.ventures.bean.TMUser
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil

object Utils {

    /**
     * Returns the user when signed in; otherwise opens the login page and returns null
     */
    fun toLogin(context: Context?): TMUser? {
        context ?: return null
        // Fully qualified because this object is also named Utils.
        return com.pelnelix.ventures.devkit.utils.Utils.toLogin(context)
    }

    fun share(context: Context?, title: String?, subtitle: String?, cover: String?, url: String?) {
        context ?: return
        val share = TMLinkShare()
        // Fields map straight across: subtitle becomes description and cover becomes thumb.
        share.title = title
        share.description = subtitle
        share.thumb = cover
        share.url = url
        TMShareUtil.getInstance(context).shareLink(share)
    }
}

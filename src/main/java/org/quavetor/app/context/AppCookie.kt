/*
 * Keeps a notice text and several integer settings (video size and comment, share, like and
 * approved points) in PreUtil storage, each under its own fixed key.
 */
package org.quavetor.app.context

import org.quavetor.lib.utils.PreUtil

object AppCookie {
    fun getNoticeText(): String? = PreUtil.getValue("notice", "")

    fun saveNoticeText(notice: String) = PreUtil.setValue("notice", notice)

    /**
     * Null from PreUtil also becomes 0, so callers always get an Int.
     */
    fun getVideoSize(): Int = PreUtil.getValue("video_size", 0) ?: 0

    fun saveVideoSize(size: Int) = PreUtil.setValue("video_size", size)

    fun getCommentPoints(): Int = PreUtil.getValue("comment_points", 0) ?: 0

    fun saveCommentPoints(size: Int) = PreUtil.setValue("comment_points", size)

    fun getSharePoints(): Int = PreUtil.getValue("share_points", 0) ?: 0

    fun saveSharePoints(size: Int) = PreUtil.setValue("share_points", size)

    fun getLikePoints(): Int = PreUtil.getValue("like_points", 0) ?: 0

    fun saveLikePoints(size: Int) = PreUtil.setValue("like_points", size)

    fun saveApprovedPoints(size: Int) = PreUtil.setValue("approved_points", size)
}

/*
 * Copies a fetched configuration into AppCookie. A null config writes nothing, and any null field
 * is saved as an empty string for the notice text or as 0 for the video size and point values.
 */
package org.quavetor.app.ui

import org.quavetor.app.context.AppCookie
import org.quavetor.app.model.ConfigResult

internal object DiscloseDetailConfigHandler : (ConfigResult?) -> Unit {
    override operator fun invoke(config: ConfigResult?) {
        if (config != null) {
            AppCookie.saveNoticeText(config.describe ?: "")
            AppCookie.saveVideoSize(config.videoSize ?: 0)
            AppCookie.saveCommentPoints(config.commentPoints ?: 0)
            AppCookie.saveSharePoints(config.sharePoints ?: 0)
            AppCookie.saveLikePoints(config.likePoints ?: 0)
            AppCookie.saveApprovedPoints(config.approvedPoints ?: 0)
        }
    }
}

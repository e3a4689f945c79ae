/*
 * Loads the comment's replies through the fragment, only after checkLogin passes.
 */
package org.quavetor.app.ui

import org.quavetor.app.model.Comment
import org.quavetor.app.util.extend.checkLogin

private inline fun DiscloseDetailFragment.loadCommentAfterLogin(item: Comment) {
    checkLogin(activity) {
        loadCommentComments(item)
    }
}

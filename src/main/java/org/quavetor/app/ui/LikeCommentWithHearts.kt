/*
 * Inside a login check, plays five heart animations in the comment row's PeriscopeLayout and then
 * likes the comment through the fragment's likeComment, passing the row's like TextView.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import org.quavetor.app.R
import org.quavetor.app.model.Comment
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.app.widget.PeriscopeLayout

private inline fun DiscloseDetailFragment.likeCommentWithHearts(scope: CoroutineScope, receiver: View, item: Comment) {
    checkLogin(activity) {
        scope.coroutineContext
        for (i in 1..5) {
            receiver.findViewById<PeriscopeLayout>(R.id.rb_pl_like).addHeart()
        }
        likeComment(receiver.findViewById<TextView>(R.id.rb_like_comment), item)
    }
}

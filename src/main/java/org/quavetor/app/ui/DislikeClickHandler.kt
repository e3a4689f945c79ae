/*
 * Handles a dislike tap. After the login check it blocks a repeat dislike, or else hands both
 * counters from the root view to the fragment's dislike call.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.TextView
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.lib.utils.ToastUtil

//dislike点击处理器
class DislikeClickHandler(private val rootView: View, private val fragment: DiscloseDetailFragment){
    operator fun invoke() {
        // A dislike already counts as cast when fabulousStatusType is 2 and fabulousStatus is 1.
        // If either field is null, the vote goes through.
        checkLogin(fragment.activity) {
            //已投过不喜欢票时不能再次投票
            if ((null != fragment.disclose.fabulousStatusType && fragment.disclose.fabulousStatusType == 2) && (null != fragment.disclose.fabulousStatus && fragment.disclose.fabulousStatus == 1)) ToastUtil.showToast("你已参与过，不能再次投票")
            else {
                val likeTv = rootView.findViewById<TextView>(R.id.tv_like)
                val dislikeTv = rootView.findViewById<TextView>(R.id.tv_dislike)
                fragment.dislike(likeTv, dislikeTv, fragment.disclose)
            }
        }
    }
}

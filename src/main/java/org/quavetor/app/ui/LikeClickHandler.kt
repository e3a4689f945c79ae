/*
 * Handles a like tap. After the login check it blocks a repeat like, or else plays a heart burst
 * in the fragment's header and hands both counters to the fragment's like call. It follows the
 * dislike handler, but checks status type 1 and adds the animation.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.TextView
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.app.widget.PeriscopeLayout
import org.quavetor.lib.utils.ToastUtil

//喜欢点击处理器
class LikeClickHandler(private val rootView: View, private val fragment: DiscloseDetailFragment){
    operator fun invoke(){
        // Type 1 together with status 1 marks a like already cast. If either field is null, the
        // vote goes through.
        checkLogin(fragment.activity) {
            //已投过喜欢票时不能再次投票
            if ((null != fragment.disclose.fabulousStatusType && fragment.disclose.fabulousStatusType == 1) && (null != fragment.disclose.fabulousStatus && fragment.disclose.fabulousStatus == 1)) {
                ToastUtil.showToast("你已参与过，不能再次投票")
            } else {
                // Five addHeart calls in a row give five hearts per tap.
                fragment.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                fragment.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                fragment.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                fragment.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                fragment.headerView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                val likeTv = rootView.findViewById<TextView>(R.id.tv_like)
                val dislikeTv = rootView.findViewById<TextView>(R.id.tv_dislike)
                fragment.like(likeTv, dislikeTv, fragment.disclose)
            }

        }
    }
}

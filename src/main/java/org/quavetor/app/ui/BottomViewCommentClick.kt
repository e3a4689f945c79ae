/*
 * Handles a tap on the comment send control: inside checkLogin, it looks up the et_content field
 * under receiver and passes it to the fragment's comment method.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.EditText
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin

internal class BottomViewCommentClick(val receiver: View, private val fragment: DiscloseDetailFragment) {

    operator fun invoke(view: View) {
        fragment.activity.checkLogin {
            val et_content = receiver.findViewById<EditText>(R.id.et_content)
            fragment.comment(et_content)
        }
    }
}

/*
 * Switches the bottom bar between the soft keyboard and the emoji panel. It shares the fragment's
 * needShowEmoji flag with the keyboard layout listener, which hides fl_emoji when the keyboard
 * opens and shows it when the flag is set.
 */
package org.quavetor.app.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import org.quavetor.app.R
import org.quavetor.lib.utils.SoftInputUtil

internal class BottomViewEmojiClick(val receiver: View, private val fragment: DiscloseDetailFragment) {

    operator fun invoke(view: View) {
        val fl_emoji = receiver.findViewById<FrameLayout>(R.id.fl_emoji)
        // When the panel is already visible, this only swaps the icon and opens the keyboard; the
        // layout listener then hides the panel.
        if (fl_emoji.visibility == View.VISIBLE) {
            receiver.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_emoji)
            SoftInputUtil.showSoftInput(fragment.activity, fragment.bottomView.findViewById(R.id.et_content))
        } else {
            fragment.needShowEmoji = true
            receiver.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_input)
            SoftInputUtil.hideSoftInput(fragment.activity, fragment.bottomView.findViewById(R.id.et_content))
            // Revealing the panel 300 ms after the hide request keeps it from appearing alongside
            // the closing keyboard.
            receiver.findViewById<FrameLayout>(R.id.fl_emoji).postDelayed({
                receiver.findViewById<FrameLayout>(R.id.fl_emoji).visibility = View.VISIBLE
            }, 300L)
        }
    }
}

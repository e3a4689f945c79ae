/*
 * Reacts to every global layout pass by checking whether the soft keyboard is open, then keeps the
 * emoji panel and its icon consistent with that state.
 */
package org.quavetor.app.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import org.quavetor.app.R

internal class BottomViewKeyboardLayoutListener(val receiver: View, private val fragment: DiscloseDetailFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val rect = Rect()
        fragment.activity!!.window.decorView.getWindowVisibleDisplayFrame(rect)
        // Example: a root height of 1920 and a visible bottom of 1000 leave 920 covered, which is
        // above 640, so the keyboard counts as open.
        val rootHeight = fragment.activity!!.window.decorView.rootView.height

        // Soft keyboard is considered open when it covers more than a third of the screen
        if (rootHeight - rect.bottom > rootHeight / 3) {
            receiver.findViewById<FrameLayout>(R.id.fl_emoji).visibility = View.GONE
            receiver.findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_emoji)
        } else {
            // With the keyboard closed, the panel is shown only when the emoji click asked for it.
            // Clearing the flag first keeps later layout passes from showing the panel again.
            if (fragment.needShowEmoji) {
                fragment.needShowEmoji = false
                receiver.findViewById<FrameLayout>(R.id.fl_emoji).visibility = View.VISIBLE
            }
        }
    }
}

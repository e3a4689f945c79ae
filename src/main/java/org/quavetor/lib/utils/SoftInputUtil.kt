/*
 * Shows and hides the soft keyboard through the InputMethodManager of the given activity, or of
 * the EditText's context when the activity is null.
 */
package org.quavetor.lib.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 软键盘的显示与隐藏
 */
object SoftInputUtil {

    fun hideSoftInput(activity: Activity) {
        // With nothing focused, the decor view's window token is used instead; with no window
        // either, nothing happens.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        manager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftInput(activity: Activity?, editText: EditText) {
        manager(activity ?: editText.context).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun showSoftInput(activity: Activity?, editText: EditText) {
        editText.requestFocus()
        manager(activity ?: editText.context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun manager(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

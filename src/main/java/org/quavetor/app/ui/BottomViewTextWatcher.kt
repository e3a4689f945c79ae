/*
 * Keeps the send button in step with the comment text: tv_send is enabled only while the text
 * holds at least one character, and the other two callbacks do nothing.
 */
package org.quavetor.app.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import org.quavetor.app.R

class BottomViewTextWatcher(val receiver: View) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {
        receiver.findViewById<TextView>(R.id.tv_send).isEnabled = editable.length > 0
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }
}

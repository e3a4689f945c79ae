/*
 * A popup menu of country names with their dialing codes. Entry i of keys pairs with entry i of
 * codes. init uses i as each menu item's group, id and order, so a click's itemId indexes both
 * lists directly. setListener reports the chosen name and code and also sends the first entry
 * straight away.
 */
package org.quavetor.app.widget

import android.content.Context
import android.support.v7.widget.PopupMenu
import android.view.View

class NationPopMenu : PopupMenu {

    private val keys = arrayListOf("中国大陆(+86)", "中国台湾(+886)", "中国香港(+852)", "中国澳门(+853)",
            "United States(+1)", "Deutschland(+49)", "United Kingdom(+44)                           ",
            "La france(+33)", "Россия(+7)", "India(+91)")
    /**
     * Must stay the same length and order as keys, or clicks will report the wrong code or go out
     * of bounds.
     */
    private val codes = arrayListOf("86", "886", "852", "853", "1", "49", "44", "33", "7", "91")

    constructor(context: Context, anchor: View) : super(context, anchor) {
        init()
    }

    constructor(context: Context, anchor: View, gravity: Int) : super(context, anchor, gravity) {
        init()
    }

    constructor(context: Context, anchor: View, gravity: Int, popupStyleAttr: Int, popupStyleRes: Int)
            : super(context, anchor, gravity, popupStyleAttr, popupStyleRes) {
        init()
    }

    private fun init() {
        keys.forEachIndexed { index, s ->
            menu.add(index, index, index, s)
        }
    }

    fun setListener(listener: (String, String) -> Unit) {
        setOnMenuItemClickListener { t ->
            listener(keys[t.itemId], codes[t.itemId])
            // Returning false does not mark the click as consumed.
            false
        }
        // Called at once with the first pair, so callers receive the +86 entry as the starting
        // value before any click.
        listener(keys[0], codes[0])
    }
}

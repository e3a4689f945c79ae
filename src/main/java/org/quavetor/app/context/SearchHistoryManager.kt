/*
 * Keeps recent search keys as one list under a single preference key, newest first.
 */
package org.quavetor.app.context

import org.quavetor.lib.utils.PreUtil
import org.quavetor.lib.utils.extends_.isNotEmpty

object SearchHistoryManager {

    private const val KEY = "SEARCH_HISTORY"

    /**
     * Removes any equal entry, inserts key at the front and keeps ten, so saving b into [a, b, c]
     * gives [b, a, c].
     */
    fun saveKey(key: String) =
        PreUtil.setValue(KEY, getKeys()?.toMutableList().let {
            if (it.isNotEmpty()) it!!.filterNot { item -> item.equals(key) }.toMutableList().apply {
                this.add(0, key)
            } else arrayListOf(key)
        }.take(10))

    fun getKeys(): List<String>? = PreUtil.getValue<List<String>>(KEY, null)

    fun clear() = PreUtil.removeKey(KEY)

}

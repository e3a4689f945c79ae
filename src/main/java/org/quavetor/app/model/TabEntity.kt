/*
 * Adapts a title and two icon ints to the tab layout's CustomTabEntity. It returns normalIcon for
 * the unselected state and selectedIcon for the selected state.
 */
package org.quavetor.app.model

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(val title: String = "", val normalIcon: Int = 0, val selectedIcon: Int = 0): CustomTabEntity {
    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return normalIcon
    }

    override fun getTabTitle(): String {
        return title
    }
}

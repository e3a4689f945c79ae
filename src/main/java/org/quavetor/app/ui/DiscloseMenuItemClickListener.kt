/*
 * Routes toolbar menu taps on the disclose detail screen: collect runs only after the login check
 * and flips the current collected state, while share goes straight to the fragment.
 */
package org.quavetor.app.ui

import android.support.v7.widget.Toolbar
import android.view.MenuItem
import org.quavetor.app.R
import org.quavetor.app.util.extend.checkLogin

class DiscloseMenuItemClickListener(private val fragment: DiscloseDetailFragment) : Toolbar.OnMenuItemClickListener{
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ab_collect -> {
                checkLogin(fragment.activity) { fragment.collect(fragment.disclose, !fragment.disclose.collected(), item) }
            }
            R.id.ab_share -> {
                fragment.share()
            }
        }
        // Every item returns false, so the click is never reported as consumed.
        return false
    }
}

/*
 * Click listener whose only action is passing the clicked view to AutoTrackerAgent.onViewClick.
 */
package com.ixnevex.fc.android.elive.ui

import android.view.View

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

internal object AutoTrackClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AutoTrackerAgent.onViewClick(v)
    }
}

package com.ixnevex.fc.android.elive.rtc.view

import android.content.Context
import android.util.AttributeSet

/**
 * Window showing one user full screen
 */
class FullTrackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TrackView(context, attrs)

package com.ixnevex.fc.android.elive.rtc.view

import android.content.Context
import android.util.AttributeSet

/**
 * 全屏显示一个用户的窗口
 */
class FullTrackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TrackView(context, attrs)

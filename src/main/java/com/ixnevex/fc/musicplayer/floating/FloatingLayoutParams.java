/*
 * A mutable holder that a floating view fills in through initFloatingViewLayoutParams. Width and
 * height default to wrap content; gravity, x and y default to 0.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.view.ViewGroup;

/**
 * 悬浮窗口的初始布局参数（尺寸、对齐、位置）
 */
public class FloatingLayoutParams {
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    public int width = WRAP_CONTENT;
    public int height = WRAP_CONTENT;
    public int gravity;
    public int x;
    public int y;
}

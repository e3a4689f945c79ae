package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 旧版的远端渲染窗口；可与本地窗口交换显示的流（见 QNLocalSurfaceView），美颜默认关闭
 */
public class QNRemoteSurfaceView extends QNLocalSurfaceView {
    public QNRemoteSurfaceView(Context context) {
        this(context, null);
    }

    public QNRemoteSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}

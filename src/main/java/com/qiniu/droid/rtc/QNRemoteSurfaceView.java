/*
 * Differs from QNLocalSurfaceView only in the beauty default: its constructors pass false, so
 * getBeautySetting returns null until setBeautyEnabled(true) is called, and restore() switches
 * beauty back off.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The old remote render window; can swap the shown stream with the local window (see QNLocalSurfaceView), beauty off by
 * default
 */
public class QNRemoteSurfaceView extends QNLocalSurfaceView {
    public QNRemoteSurfaceView(Context context) {
        this(context, null);
    }

    public QNRemoteSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}

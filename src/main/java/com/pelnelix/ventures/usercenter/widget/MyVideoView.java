/*
 * Video view that takes whatever size its parent offers instead of fitting the video's aspect
 * ratio.
 */
package com.pelnelix.ventures.usercenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        this(context, null);


    }

    public MyVideoView( Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a default of 0 returns the spec size for EXACTLY and AT_MOST and 0
        // for UNSPECIFIED, so an AT_MOST 1080px width spec gives 1080.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

}
